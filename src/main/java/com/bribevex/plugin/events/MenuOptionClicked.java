/*
 * Records a clicked menu option's text, action code and two arguments in final fields. A null
 * option is stored as an empty string, so readers need no null check.
 */
package com.bribevex.plugin.events;

/** A menu option was clicked. */
public final class MenuOptionClicked {
    public final String option;
    public final int action;
    public final int arg1;
    public final int arg2;

    public MenuOptionClicked(String option, int action, int arg1, int arg2) {
        this.option = option == null ? "" : option;
        this.action = action;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
