/*
 * Realm model for an object a message can quote, identified by a quoteID and an int type whose
 * only defined value is Goodnight (0). The instance methods switch on the stored type.
 * typeDescription gives the machine name from the enum, and typeName gives a display name; any
 * other type value gives an empty string in both. title, infoDescription and
 * thumbnailImageURLString return null, and needGetFromServer returns false, whatever the type.
 */
package com.miveto.speedtopic.realms;

import io.realm.MessageQuoteObjectRealmProxyInterface;
import io.realm.RealmObject;

public class MessageQuoteObject extends RealmObject implements MessageQuoteObjectRealmProxyInterface {

    public String quoteID;
    public int type;

    /**
     * Defaults to an empty ID and the Goodnight type.
     */
    public MessageQuoteObject() {
        this.quoteID = "";
        this.type = MessageQuoteObjectType.Goodnight.rawValue();
    }

    public enum MessageQuoteObjectType {
        Goodnight(0);

        private int value = 0;

        MessageQuoteObjectType(int value) {
            this.value = value;
        }

        public int rawValue() {
            return this.value;
        }

        /**
         * Only Goodnight maps to "goodnight"; typeDescription uses this for stored type 0.
         */
        public String typeName() {
            String type = "";

            switch (this) {
                case Goodnight:
                    type = "goodnight";
            }

            return type;
        }
    }

    // case 0 is MessageQuoteObjectType.Goodnight
    public String typeDescription() {
        String desc = "";

        switch (realmGet$type()) {
            case 0:
                desc = MessageQuoteObjectType.Goodnight.typeName();
        }

        return desc;
    }

    /**
     * Returns the display name for stored type 0.
     */
    public String typeName() {
        String name = "";

        switch (realmGet$type()) {
            case 0:
                name = "晚安";
        }

        return name;
    }

    public String title() {
        String title = null;

        switch (realmGet$type()) {
            case 0:
        }

        return title;
    }

    public String infoDescription() {
        String info = null;

        switch (realmGet$type()) {
            case 0:
        }

        return info;
    }

    public String thumbnailImageURLString() {
        String url = null;

        switch (realmGet$type()) {
            case 0:
        }

        return url;
    }

    public boolean needGetFromServer() {
        boolean need = false;

        switch (realmGet$type()) {
            case 0:
        }

        return need;
    }

    @Override
    public String realmGet$quoteID() {
        return quoteID;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$quoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
