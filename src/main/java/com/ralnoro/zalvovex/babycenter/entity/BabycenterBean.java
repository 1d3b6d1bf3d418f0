/*
 * Empty serializable type with no fields or methods.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import java.io.Serializable;

public class BabycenterBean implements Serializable {
}
