/*
 * Stand-in for Mob SMSSDK (cn.smssdk): hears how an SMSSDK request ended. See SMSSDK for the
 * events, results and data.
 */
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
