package com.nordanix.android;

/** The same helpers as GameUtils, under the name that GameLet and GlobalNavActivity use. */
public class GameUtil extends GameUtils
{
}
