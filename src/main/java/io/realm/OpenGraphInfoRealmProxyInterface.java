/*
 * Accessor pairs for a stored link-preview record: the URL string plus its title, description,
 * thumbnail image URL and site name, all held as Strings.
 */
package io.realm;

public interface OpenGraphInfoRealmProxyInterface {
    public String realmGet$URLString();
    public void realmSet$URLString(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$infoDescription();
    public void realmSet$infoDescription(String value);
    public String realmGet$thumbnailImageURLString();
    public void realmSet$thumbnailImageURLString(String value);
    public String realmGet$siteName();
    public void realmSet$siteName(String value);
}
