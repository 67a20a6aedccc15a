/*
 * Declares an empty class with no members or behaviour.
 */
package com.miveto.speedtopic.ui.activity;

public class DevilPunishActivity {
}
