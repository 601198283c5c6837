/*
 * Holds custom permission names built on the app's package as string constants, so code can refer
 * to them without literals.
 */
package com.vallefen.Activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.vallefen.Activities.permission.C2D_MESSAGE";
        /**  Permisions for Google maps. User defined.  */
        public static final String MAPS_RECEIVE="com.vallefen.Activities.permission.MAPS_RECEIVE";
    }
}
