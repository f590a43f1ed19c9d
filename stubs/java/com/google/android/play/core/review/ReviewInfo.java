// Stand-in for Play In-App Review's ReviewInfo: the token of one requested review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
