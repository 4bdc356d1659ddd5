/*
 * Mutable description of a change to a dynamic group: a command of ADD, UPDATE or DELETE, plus the
 * group's num, name and previous group, all of which can be set after construction.
 */
package com.dordetia.jsoa.sip.event;

public class DynamicGroupCommand {
    /**
     * These fields default to empty strings rather than null when the command-only constructor is
     * used.
     */
    private String num = "";
    private String name = "";
    private String previousGroup = "";
    private Command command;

    public DynamicGroupCommand(Command command) {
        this.command = command;
    }

    public DynamicGroupCommand(Command command, String num, String name, String previousGroup) {
        this.command = command;
        this.num = num;
        this.name = name;
        this.previousGroup = previousGroup;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviousGroup() {
        return previousGroup;
    }

    public void setPreviousGroup(String previousGroup) {
        this.previousGroup = previousGroup;
    }

    /**
     * The three kinds of group change that a command can carry.
     */
    public enum Command {
        ADD, UPDATE, DELETE
    }
}
