// Stand-in for the Baidu search SDK's SearchResult: the outcome of a search, found or not.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error;

    /**
     * Baidu's enum has more codes.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
