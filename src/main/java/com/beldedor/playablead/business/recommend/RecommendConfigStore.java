/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.beldedor.playablead.business.recommend;

class RecommendConfigStore {
}
