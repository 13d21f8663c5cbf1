package com.caverock.androidsvg;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's way into an {@link SVG} document, whose elements androidsvg 1.2.1 keeps
 * protected: the text labels of a group found by its id, and the id of the shape at a point.
 */
public class SVGElements
{
   /**
    * A text element that holds plain text alone.
    */
   public static class TextLabel
   {
      private final SVG.Text text;

      private TextLabel(SVG.Text text)
      {
         this.text = text;
      }

      public String getText()
      {
         return ((SVG.TextSequence) text.getChildren().get(0)).text;
      }

      /**
       * The first of the element's x positions.
       */
      public float getX()
      {
         return text.x.get(0).floatValue();
      }

      public float getY()
      {
         return text.y.get(0).floatValue();
      }
   }

   /**
    * The text labels directly inside the group with the given id, none when there is no such element.
    */
   public static List<TextLabel> getTextLabels(SVG svg, String groupId)
   {
      List<TextLabel> labels = new ArrayList<TextLabel>();
      SVG.Group group = (SVG.Group) svg.getElementById(groupId);
      if (group == null)
         return labels;
      for (SVG.SvgObject child : group.getChildren())
      {
         if (child instanceof SVG.Text && ((SVG.Text) child).getChildren().size() == 1 && ((SVG.Text) child).getChildren().get(0) instanceof SVG.TextSequence)
            labels.add(new TextLabel((SVG.Text) child));
      }
      return labels;
   }

   /**
    * The id of the topmost shape that contains the point, in user units, or of the shape's nearest
    * group with an id; null when there is none. Shapes know their bounds, in their own coordinates,
    * once the document has been rendered, so the point is taken through the transforms down to each.
    */
   public static String getElementIdAt(SVG svg, float x, float y)
   {
      return getElementIdAt(svg.getRootElement(), new Matrix(), x, y, null);
   }

   private static String getElementIdAt(SVG.SvgContainer container, Matrix parentMatrix, float x, float y, String parentId)
   {
      List<SVG.SvgObject> children = container.getChildren();
      for (int i = children.size() - 1; i >= 0; i--)
      {
         SVG.SvgObject child = children.get(i);
         if (child instanceof SVG.Group)
         {
            SVG.Group group = (SVG.Group) child;
            String id = getElementIdAt(group, concat(parentMatrix, group.transform), x, y, group.id != null ? group.id : parentId);
            if (id != null)
               return id;
         }
         else if (child instanceof SVG.GraphicsElement)
         {
            SVG.GraphicsElement element = (SVG.GraphicsElement) child;
            String id = element.id != null ? element.id : parentId;
            Matrix inverse = new Matrix();
            if (id != null && element.boundingBox != null && concat(parentMatrix, element.transform).invert(inverse))
            {
               float[] point = {x, y};
               inverse.mapPoints(point);
               SVG.Box box = element.boundingBox;
               if (point[0] >= box.minX && point[0] <= box.maxX() && point[1] >= box.minY && point[1] <= box.maxY())
                  return id;
            }
         }
      }
      return null;
   }

   private static Matrix concat(Matrix parentMatrix, Matrix transform)
   {
      Matrix matrix = new Matrix(parentMatrix);
      if (transform != null)
         matrix.preConcat(transform);
      return matrix;
   }
}
