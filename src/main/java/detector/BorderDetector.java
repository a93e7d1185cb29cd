/*
 * Locates a rectangular black region in a BitMatrix and returns four corner points for it. A
 * constructor fixes the start window and checks that it lies inside the matrix. detect then grows
 * the window with hasBlackAlong and searches corner diagonals with findBlackPoint. Finally, it
 * passes the four hits to expandCorners, which reorders them and pushes each one out by a unit.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.common.detector.MathUtils;

/**
 * Searches a BitMatrix for a black region by growing a box from a start window until every side lies on
 * white, then locating one black point near each corner of the box. Every failure throws NotFoundException.getNotFoundInstance().
 */
public final class BorderDetector {
   private final BitMatrix matrix;
   private final int width;
   private final int height;
   private final int minY;
   private final int maxY;
   private final int minX;
   private final int maxX;

   /**
    * The default window is 30 wide, with halfSize 15, around the centre. For example, a matrix
    * with 100 columns and 80 rows gives columns 35..65 and rows 25..55. The matrix needs at least
    * 31 rows and 31 columns, or this throws.
    */
   public BorderDetector(BitMatrix matrix) throws NotFoundException {
      this.matrix = matrix;
      // The field names are crossed: width holds the row count and height the column count, so
      // minY and maxY bound columns and minX and maxX bound rows; detect relies on this pairing.
      this.width = matrix.getHeight();
      this.height = matrix.getWidth();
      int halfSize = 30 >> 1;
      this.minY = this.height / 2 - halfSize;
      this.maxY = this.height / 2 + halfSize;
      this.minX = this.width / 2 - halfSize;
      this.maxX = this.width / 2 + halfSize;
      if(this.minX >= 0 && this.minY >= 0 && this.maxX < this.width && this.maxY < this.height) {
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   /**
    * y centres the column range and x the row range, matching the crossed fields; size is halved
    * by a shift, so size 9 with y 20 and x 10 gives columns 16..24 and rows 6..14.
    */
   public BorderDetector(BitMatrix matrix, int size, int y, int x) throws NotFoundException {
      this.matrix = matrix;
      this.width = matrix.getHeight();
      this.height = matrix.getWidth();
      int halfSize = size >> 1;
      this.minY = y - halfSize;
      this.maxY = y + halfSize;
      this.minX = x - halfSize;
      this.maxX = x + halfSize;
      if(this.minX >= 0 && this.minY >= 0 && this.maxX < this.width && this.maxY < this.height) {
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   /**
    * Returns the points in the order p4, p2, p3, p1, each moved one unit. The direction of each
    * move depends on whether p1's getX() is below half the height.
    */
   private ResultPoint[] expandCorners(ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4) {
      float x1 = p1.getX();
      float y1 = p1.getY();
      float x2 = p2.getX();
      float y2 = p2.getY();
      float x3 = p3.getX();
      float y3 = p3.getY();
      float x4 = p4.getX();
      float y4 = p4.getY();
      // The threshold is half the column count, since this.height holds columns; with 100 columns,
      // p1.x 30 takes the first branch, moving p4 to (x-1, y+1) and p1 to (x+1, y-1).
      return x1 < (float)(this.height / 2)?new ResultPoint[]{new ResultPoint(x4 - 1.0F, y4 + 1.0F), new ResultPoint(x2 + 1.0F, y2 + 1.0F), new ResultPoint(x3 - 1.0F, y3 - 1.0F), new ResultPoint(x1 + 1.0F, y1 - 1.0F)}:new ResultPoint[]{new ResultPoint(x4 + 1.0F, y4 + 1.0F), new ResultPoint(x2 + 1.0F, y2 - 1.0F), new ResultPoint(x3 - 1.0F, y3 + 1.0F), new ResultPoint(x1 - 1.0F, y1 - 1.0F)};
   }

   /**
    * Scans the inclusive range start..end along one line and returns at the first black pixel.
    * When horizontal is true the row is fixed and the column varies; otherwise the column is fixed
    * and the row varies.
    */
   private boolean hasBlackAlong(int start, int end, int fixed, boolean horizontal) {
      int pos;
      if(horizontal) {
         for(pos = start; pos <= end; ++pos) {
            if(this.matrix.get(pos, fixed)) {
               return true;
            }
         }
      } else {
         for(pos = start; pos <= end; ++pos) {
            if(this.matrix.get(fixed, pos)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Steps from (x0,y0) toward (x1,y1) in dist steps of about one unit, rounding each sample, and
    * never samples the end point. For example, (10,20) to (13,17) gives dist 4 and steps of 0.75,
    * sampling (10,20), (11,19), (12,19) and (12,18).
    */
   private ResultPoint findBlackPoint(float x0, float y0, float x1, float y1) {
      int dist = MathUtils.round(MathUtils.distance(x0, y0, x1, y1));
      float xStep = (x1 - x0) / (float)dist;
      float yStep = (y1 - y0) / (float)dist;

      for(int i = 0; i < dist; ++i) {
         int x = MathUtils.round((float)i * xStep + x0);
         int y = MathUtils.round((float)i * yStep + y0);
         if(this.matrix.get(x, y)) {
            return new ResultPoint((float)x, (float)y);
         }
      }
      return null;
   }

   // Grows the rectangle outwards while its borders still touch black pixels,
   // then searches diagonally from each corner for the outermost black point.
   public ResultPoint[] detect() throws NotFoundException {
      // left and right are column bounds and top and bottom are row bounds, taken from the crossed
      // fields.
      int left = this.minY;
      int right = this.maxY;
      int top = this.minX;
      int bottom = this.maxX;
      boolean outOfBounds = false;
      boolean expandSuccess = false;

      boolean hasExpanded = true;
      // Each pass pushes the four sides in turn, and passes repeat until one pass moves no side.
      // Reaching the matrix edge on any side aborts with NotFoundException.
      while(hasExpanded) {
         hasExpanded = false;

         boolean rightExpandSuccess = true;
         while(rightExpandSuccess && right < this.height) {
            // A side moves out one step while the line it lies on has any black pixel between the
            // current perpendicular bounds.
            rightExpandSuccess = this.hasBlackAlong(top, bottom, right, false);
            if(rightExpandSuccess) {
               ++right;
               hasExpanded = true;
            }
         }

         if(right >= this.height) {
            outOfBounds = true;
            break;
         }

         boolean bottomExpandSuccess = true;
         while(bottomExpandSuccess && bottom < this.width) {
            bottomExpandSuccess = this.hasBlackAlong(left, right, bottom, true);
            if(bottomExpandSuccess) {
               ++bottom;
               hasExpanded = true;
            }
         }

         if(bottom >= this.width) {
            outOfBounds = true;
            break;
         }

         boolean leftExpandSuccess = true;
         while(leftExpandSuccess && left >= 0) {
            leftExpandSuccess = this.hasBlackAlong(top, bottom, left, false);
            if(leftExpandSuccess) {
               --left;
               hasExpanded = true;
            }
         }

         if(left < 0) {
            outOfBounds = true;
            break;
         }

         boolean topExpandSuccess = true;
         while(topExpandSuccess && top >= 0) {
            topExpandSuccess = this.hasBlackAlong(left, right, top, true);
            if(topExpandSuccess) {
               --top;
               hasExpanded = true;
            }
         }

         if(top < 0) {
            outOfBounds = true;
            break;
         }

         // If the very first pass moves no side, the start window touched no black, expandSuccess
         // stays false, and detect throws.
         if(hasExpanded) {
            expandSuccess = true;
         }
      }

      if(outOfBounds || !expandSuccess) {
         throw NotFoundException.getNotFoundInstance();
      }

      // The box width in columns limits every corner search; for example, left 10 and right 50 try
      // i from 1 to 39.
      int maxSize = right - left;
      ResultPoint pointA = null;

      int i;
      ResultPoint candidate;
      // For the bottom-left corner, each i samples a diagonal that cuts the corner from (left,
      // bottom-i) to (left+i, bottom); the first diagonal that holds black, counting away from the
      // corner, gives pointA.
      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)left, (float)(bottom - i), (float)(left + i), (float)bottom);
         if(candidate != null) {
            pointA = candidate;
            break;
         }
      }

      if(pointA == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint pointD = null;

      // The same sweep runs from the top-left corner for pointD, then from the top-right for
      // pointC and the bottom-right for pointB.
      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)left, (float)(top + i), (float)(left + i), (float)top);
         if(candidate != null) {
            pointD = candidate;
            break;
         }
      }

      if(pointD == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint pointC = null;

      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)right, (float)(top + i), (float)(right - i), (float)top);
         if(candidate != null) {
            pointC = candidate;
            break;
         }
      }

      if(pointC == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint pointB = null;

      for(i = 1; i < maxSize; ++i) {
         pointB = this.findBlackPoint((float)right, (float)(bottom - i), (float)(right - i), (float)bottom);
         if(pointB != null) {
            break;
         }
      }

      if(pointB == null) {
         throw NotFoundException.getNotFoundInstance();
      } else {
         // pointB becomes p1 of expandCorners, so its x decides the branch there; the points come
         // back in the order D, A, C, B.
         return this.expandCorners(pointB, pointA, pointC, pointD);
      }
   }
}
