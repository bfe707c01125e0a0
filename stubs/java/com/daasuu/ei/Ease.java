// Stand-in for the EasingInterpolator library's Ease (com.daasuu.ei): the easing curves used here.
package com.daasuu.ei;

public enum Ease {
    LINEAR, QUAD_IN_OUT
}
