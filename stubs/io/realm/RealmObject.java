/*
 * Stand-in for Realm's io.realm.RealmObject (see Realm.java). Its one flag is transient, so Gson
 * and the models' equals leave it out.
 */
package io.realm;

public abstract class RealmObject {
    transient boolean deleted;

    /** False once the object was deleted from the Realm. */
    public final boolean isValid() {
        return !deleted;
    }
}
