/* Stand-in for Realm's io.realm.RealmList (see Realm.java): an unmanaged list. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
