// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls.
package com.google.firebase.database;

/** The value a transaction reads and changes. */
public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return ValueMapper.toType(value, type);
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toTree(value);
    }
}
