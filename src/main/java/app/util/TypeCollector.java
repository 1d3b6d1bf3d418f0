/*
 * Holds one storage object, items, whose kind a constructor picks, and builds three behaviours on
 * it. collect visits each new reflective Type once by dispatching to a visit callback.
 * updateMember keeps a membership set and signals when it goes from empty to non-empty and back to
 * empty. addBounded keeps at most twenty keys in a queue. Each method casts items to the type it
 * expects, so the collector must be built with the matching kind: the default HashSet for collect,
 * kind 4 for addBounded, and kind 3 or the default for updateMember.
 */
package app.util;

import common.CharTable;

import source.Source;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import pool.PoolKey;

public abstract class TypeCollector {

    /**
     * Storage shared by all methods and cast per use; its runtime type is fixed by the
     * constructor.
     */
    public Object items;

    public TypeCollector() {
    }

    public TypeCollector(Source filter) {
        this.items = filter;
    }

    /**
     * Called by updateMember when an add is made to an empty set.
     */
    public abstract void onFirstAdded();

    public abstract void onLastRemoved();

    public abstract void visitClass(Class cls);

    public abstract void visitTypeVariable(TypeVariable typeVariable);

    public abstract void visitWildcard(WildcardType wildcardType);

    /**
     * No-op by default; subclasses override it to descend into component types.
     */
    public void visitGenericArray(GenericArrayType type) {
    }

    public void visitParameterized(ParameterizedType type) {
    }

	// 3: identity set, 4: bounded queue of 20, otherwise a hash set
	public TypeCollector(int kind) {
		switch (kind) {
			case 3:
				// Identity membership treats two equal but distinct objects as separate members.
				this.items = Collections.newSetFromMap(new IdentityHashMap());
				break;
			case 4:
				char[] chars = CharTable.CHARS;
				this.items = new ArrayDeque(20);
				break;
			default:
				this.items = new HashSet();
				break;
		}
	}

    /**
     * Offers beyond twenty are dropped silently; ArrayDeque rejects a null key with
     * NullPointerException.
     */
    public void addBounded(PoolKey key) {
        ArrayDeque arrayDeque = (ArrayDeque) this.items;
        if (arrayDeque.size() < 20) {
            arrayDeque.offer(key);
        }
    }

    /**
     * Size is read before the change, so adding to an empty set fires onFirstAdded, and
     * onLastRemoved fires only when an actual removal empties a one-element set; e.g. removing b
     * from {a} changes nothing.
     */
    public void updateMember(Object obj, boolean z2) {
		Object obj2 = this.items;
        Set set = (Set) obj2;
        int size = set.size();
        if (z2) {
            set.add(obj);
            if (size == 0) {
                onFirstAdded();
            }
        } else if (set.remove(obj) && size == 1) {
            onLastRemoved();
        }
    }

    /**
     * Null entries are skipped, and set.add returning false skips types already seen in any
     * earlier call, which also stops recursive visits from looping.
     */
    public void collect(Type... typeArr) {
        for (Type type : typeArr) {
            if (type != null) {
                HashSet set = (HashSet) this.items;
                if (set.add(type)) {
                    try {
                        if (type instanceof TypeVariable) {
                            visitTypeVariable((TypeVariable) type);
                        } else if (type instanceof WildcardType) {
                            visitWildcard((WildcardType) type);
                        } else if (type instanceof ParameterizedType) {
                            visitParameterized((ParameterizedType) type);
                        } else if (type instanceof Class) {
                            visitClass((Class) type);
                        } else {
                            if (!(type instanceof GenericArrayType)) {
                                throw new AssertionError("Unknown type: " + type);
                            }
                            visitGenericArray((GenericArrayType) type);
                        }
                    } catch (Throwable th) {
                        set.remove(type);
                        throw th;
                    }
                }
            }
        }
    }
}
