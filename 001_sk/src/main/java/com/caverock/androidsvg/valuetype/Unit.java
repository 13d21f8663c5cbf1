package com.caverock.androidsvg.valuetype;

/**
 * Values that the SVG property of type {@code Length} can have for units.
 */
public enum Unit
{
   px,
   em,
   ex,
   in,
   cm,
   mm,
   pt,
   pc,
   /**
    * Stands for the % sign, which cannot be a Java identifier.
    */
   percent;
}
