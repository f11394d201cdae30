/*
 * Stand-in for the Baidu map SDK's PoiSortType (com.baidu.mapapi.search.poi). The stand-in's search
 * always answers nearest first, the one order the app asks for.
 */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
