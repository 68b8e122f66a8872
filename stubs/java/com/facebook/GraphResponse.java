// Stand-in for the Facebook SDK's GraphResponse: the app only receives it.
package com.facebook;

public class GraphResponse {
}
