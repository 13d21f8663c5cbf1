package com.caverock.androidsvg.valuetype;

/**
 * Values that the SVG property {@code SpreadMethod} can have.
 */
public enum GradientSpread
{
   /**
    * pad extends the end colours, reflect mirrors the gradient, repeat restarts it.
    */
   pad,
   reflect,
   repeat;
}
