/*
 * Settings panel that only adds the base class; Menu adds its controls.
 */
package asd.kids_games.princess_8_india;

import asd.kids_games.abstract_game.menu.SettingsAbstract;

public class MySettings extends SettingsAbstract {
}
