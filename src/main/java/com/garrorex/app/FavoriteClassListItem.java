package com.garrorex.app;

/**
 * An entry of a favorite-classes list.
 */
public class FavoriteClassListItem {
}
