/*
 * Lists movement directions, pairing each command word with a Chinese label. fromDirCmd maps a
 * command back to its constant, and getDirRegExp builds one pattern that matches any command as a
 * whole word.
 */
package com.cymevo.muds.data.model;

public enum MudDirection {
  DIR_EAST("east", "东"),
  DIR_SOUTH("south", "南"),
  DIR_WEST("west", "西"),
  DIR_NORTH("north", "北"),
  DIR_EAST_UP("eastup", "东上"),
  DIR_SOUTH_UP("southup", "南上"),
  DIR_WEST_UP("westup", "西上"),
  DIR_NORTH_UP("northup", "北上"),
  DIR_EAST_DOWN("eastdown", "东下"),
  DIR_SOUTH_DOWN("southdown", "南下"),
  DIR_WEST_DOWN("westdown", "西下"),
  DIR_NORTH_DOWN("northdown", "北下"),
  DIR_SOUTH_EAST("southeast", "东南"),
  DIR_SOUTH_WEST("southwest", "西南"),
  DIR_NORTH_EAST("northeast", "东北"),
  DIR_NORTH_WEST("northwest", "西北"),
  DIR_ENTER("enter", "进"),
  DIR_OUT("out", "出"),
  DIR_UP("up", "上"),
  DIR_DOWN("down", "下");

  private final String mDirCmd;
  private final String mDirDesc;

  MudDirection(String dirCmd, String dirDesc) {
    mDirCmd = dirCmd;
    mDirDesc = dirDesc;
  }

  public String getDirDesc() {
    return mDirDesc;
  }

  public String getDirCmd() {
    return mDirCmd;
  }

  public static MudDirection fromDirCmd(String dirCmd) {
    for (MudDirection direction : values()) {
      // The match ignores case, so "EAST" finds DIR_EAST; unknown input returns null, and so does
      // null input, because equalsIgnoreCase(null) is false.
      if (direction.mDirCmd.equalsIgnoreCase(dirCmd)) {
        return direction;
      }
    }

    return null;
  }

  public static String getDirRegExp() {
    final StringBuilder builder = new StringBuilder();

    boolean isFirst = true;
    // Joins every command in declaration order as \bcmd\b alternatives, e.g.
    // \beast\b|\bsouth\b|...; the word boundaries stop "east" from matching inside "eastup" or
    // "southeast", so the order of the alternatives does not change which whole words match.
    for (MudDirection direction : values()) {
      if (isFirst) {
        isFirst = false;
        builder.append("\\b" + direction.mDirCmd + "\\b");
      } else {
        builder.append("|\\b" + direction.mDirCmd + "\\b");
      }
    }

    return builder.toString();
  }
}
