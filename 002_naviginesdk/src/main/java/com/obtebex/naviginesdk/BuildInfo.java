/*
 * Holds constant build identifiers; LocationLoader.initialize passes BUILD_VERSION to native
 * initialization.
 */
package com.obtebex.naviginesdk;

public final class BuildInfo
{
    public static final String BUILD_VERSION       = "8519447788a2e0495caf4c8700e09a6a22cc39cf";
    public static final String BUILD_VERSION_BRIEF = "8519447";
    public static final String BUILD_DATE          = "2016-02-23";
}
