// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: named by the geocoder listener; no reverse search is made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
