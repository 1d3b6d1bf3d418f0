package com.ralnoro.iwawahome2.realtime.models;

/**
 * A parent's role in a family; its name is stored in FamilyParent.role.
 */
public enum FamilyRole {
    OWNER,
    MEMBER
}
