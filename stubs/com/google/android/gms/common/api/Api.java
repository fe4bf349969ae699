// Stand-in for Google Play services' Api (not served here): the token that GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public class Api {
}
