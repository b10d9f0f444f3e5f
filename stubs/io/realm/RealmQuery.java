/*
 * Stand-in for Realm's queries (see Realm.java): conditions are joined with AND, or() starts an
 * alternative group.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(RealmObject object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(final String field, final Object value) {
        return add(new Condition() {
            @Override
            public boolean matches(RealmObject object) {
                Object actual = Realm.fieldValue(object, field);
                // Numbers compare as long here, so 1.5 matches 1; real Realm compares a field's
                // values exactly.
                if (actual instanceof Number && value instanceof Number) {
                    return ((Number) actual).longValue() == ((Number) value).longValue();
                }
                return actual == null ? value == null : actual.equals(value);
            }
        });
    }

    public RealmQuery<E> greaterThan(final String field, final int value) {
        return add(new Condition() {
            @Override
            public boolean matches(RealmObject object) {
                return ((Number) Realm.fieldValue(object, field)).longValue() > value;
            }
        });
    }

    public RealmQuery<E> lessThan(final String field, final int value) {
        return add(new Condition() {
            @Override
            public boolean matches(RealmObject object) {
                return ((Number) Realm.fieldValue(object, field)).longValue() < value;
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (realm) {
            for (RealmObject object : realm.objectsOf(clazz)) {
                for (List<Condition> group : groups) {
                    boolean all = true;
                    for (Condition condition : group) {
                        all &= condition.matches(object);
                    }
                    if (all) {
                        found.add((E) object);
                        break;
                    }
                }
            }
        }
        // A fixed snapshot here; real Realm results update as stored objects change.
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted(final String field, final Sort sort) {
        RealmResults<E> results = findAll();
        Collections.sort(results, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                int order = ((Comparable<Object>) Realm.fieldValue(a, field)).compareTo(Realm.fieldValue(b, field));
                return sort == Sort.ASCENDING ? order : -order;
            }
        });
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** The largest value of a numeric field, or null when nothing matches. */
    public Number max(String field) {
        Long max = null;
        for (E object : findAll()) {
            // Truncated to long, unlike real Realm, which returns a Double for float and double
            // fields.
            long value = ((Number) Realm.fieldValue(object, field)).longValue();
            max = max == null ? value : Math.max(max, value);
        }
        return max;
    }
}
