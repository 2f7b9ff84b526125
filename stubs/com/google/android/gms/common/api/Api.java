// Stand-in for Play services' common.api.Api (an AAR-only library): names an API a client uses.
package com.google.android.gms.common.api;

public class Api {
}
