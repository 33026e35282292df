/*
 * Holds a fixed snapshot of the user's identity and verification state; every field is final and
 * set once in the constructor, so a changed user needs a new instance.
 */
package c;

/** The user as the SDK shows it to the game. */
public class User {
    public final String uid;
    public final String name;
    public final String nick;
    public final String state;
    public final String phone;
    public final boolean idCheckedReal;
    public final int idCardState;
    public final boolean idCardEditable;

    /**
     * Stores each value as given, with no checks, so nulls pass through unchanged.
     */
    public User(String uid, String name, String nick, String state, String phone, boolean idCheckedReal,
                int idCardState, boolean idCardEditable) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.phone = phone;
        this.idCheckedReal = idCheckedReal;
        this.idCardState = idCardState;
        this.idCardEditable = idCardEditable;
    }
}
