package detector;

import k0.k_2;
import k0.q_2;

import o0.b_2;

import detector.a_2;

/**
 * Searches a b_2 for a black region by growing a box from a start window until every side lies on
 * white, then locating one black point near each corner of the box. Every failure throws k_2.a().
 */
public final class BorderDetector {
   private final b_2 matrix;
   private final int width;
   private final int height;
   private final int minY;
   private final int maxY;
   private final int minX;
   private final int maxX;

   public BorderDetector(b_2 matrix) throws k_2 {
      this.matrix = matrix;
      this.width = matrix.f();
      this.height = matrix.h();
      // The default window is 30 units wide around the centre. For a 100 x 80 matrix this gives
      // minX = 35, maxX = 65, minY = 25, maxY = 55.
      int halfSize = 30 >> 1;
      this.minY = this.height / 2 - halfSize;
      this.maxY = this.height / 2 + halfSize;
      this.minX = this.width / 2 - halfSize;
      this.maxX = this.width / 2 + halfSize;
      // The whole start window must lie inside the matrix, or construction fails.
      if(this.minX >= 0 && this.minY >= 0 && this.maxX < this.width && this.maxY < this.height) {
      } else {
         throw k_2.a();
      }
   }

   public BorderDetector(b_2 matrix, int size, int y, int x) throws k_2 {
      this.matrix = matrix;
      this.width = matrix.f();
      this.height = matrix.h();
      // size is halved with a shift, so an odd size loses its low bit: size 31 spans y - 15 to y +
      // 15.
      int halfSize = size >> 1;
      this.minY = y - halfSize;
      this.maxY = y + halfSize;
      this.minX = x - halfSize;
      this.maxX = x + halfSize;
      if(this.minX >= 0 && this.minY >= 0 && this.maxX < this.width && this.maxY < this.height) {
      } else {
         throw k_2.a();
      }
   }

   /**
    * Returns the points in the order p4, p2, p3, p1, each moved one unit. The direction of each
    * move depends on whether p1's c() is below half the height.
    */
   private q_2[] expandCorners(q_2 p1, q_2 p2, q_2 p3, q_2 p4) {
      float x1 = p1.c();
      float y1 = p1.d();
      float x2 = p2.c();
      float y2 = p2.d();
      float x3 = p3.c();
      float y3 = p3.d();
      float x4 = p4.c();
      float y4 = p4.d();
      return x1 < (float)(this.height / 2)?new q_2[]{new q_2(x4 - 1.0F, y4 + 1.0F), new q_2(x2 + 1.0F, y2 + 1.0F), new q_2(x3 - 1.0F, y3 - 1.0F), new q_2(x1 + 1.0F, y1 - 1.0F)}:new q_2[]{new q_2(x4 + 1.0F, y4 + 1.0F), new q_2(x2 + 1.0F, y2 - 1.0F), new q_2(x3 - 1.0F, y3 + 1.0F), new q_2(x1 - 1.0F, y1 - 1.0F)};
   }

   /**
    * Both ends are inclusive. fixed is the second argument of matrix.c when horizontal is true and
    * the first otherwise.
    */
   private boolean hasBlackAlong(int start, int end, int fixed, boolean horizontal) {
      int pos;
      if(horizontal) {
         for(pos = start; pos <= end; ++pos) {
            if(this.matrix.c(pos, fixed)) {
               return true;
            }
         }
      } else {
         for(pos = start; pos <= end; ++pos) {
            if(this.matrix.c(fixed, pos)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Samples dist points from (x0, y0) toward (x1, y1), excluding the end point. When dist is 0
    * the loop never runs and null is returned.
    */
   private q_2 findBlackPoint(float x0, float y0, float x1, float y1) {
      int dist = a_2.c(a_2.a(x0, y0, x1, y1));
      float xStep = (x1 - x0) / (float)dist;
      float yStep = (y1 - y0) / (float)dist;

      for(int i = 0; i < dist; ++i) {
         int x = a_2.c((float)i * xStep + x0);
         int y = a_2.c((float)i * yStep + y0);
         if(this.matrix.c(x, y)) {
            return new q_2((float)x, (float)y);
         }
      }
      return null;
   }

   // Grows the rectangle outwards while its borders still touch black pixels,
   // then searches diagonally from each corner for the outermost black point.
   public q_2[] detect() throws k_2 {
      int left = this.minY;
      int right = this.maxY;
      int top = this.minX;
      int bottom = this.maxX;
      boolean outOfBounds = false;
      boolean expandSuccess = false;

      boolean hasExpanded = true;
      // Each pass pushes the four sides in turn, and passes repeat until one pass moves no side.
      // Reaching the matrix edge on any side aborts with k_2.
      while(hasExpanded) {
         hasExpanded = false;

         boolean rightExpandSuccess = true;
         while(rightExpandSuccess && right < this.height) {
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

         // This only records that some pass moved a side. If the first pass moved nothing, the
         // start window was all white and detection fails.
         if(hasExpanded) {
            expandSuccess = true;
         }
      }

      if(outOfBounds || !expandSuccess) {
         throw k_2.a();
      }

      int maxSize = right - left;
      q_2 pointA = null;

      int i;
      q_2 candidate;
      // Diagonals of growing length are tried from each corner inward. i stays below right - left,
      // which bounds how far inward a corner search reaches.
      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)left, (float)(bottom - i), (float)(left + i), (float)bottom);
         if(candidate != null) {
            pointA = candidate;
            break;
         }
      }

      if(pointA == null) {
         throw k_2.a();
      }

      q_2 pointD = null;

      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)left, (float)(top + i), (float)(left + i), (float)top);
         if(candidate != null) {
            pointD = candidate;
            break;
         }
      }

      if(pointD == null) {
         throw k_2.a();
      }

      q_2 pointC = null;

      for(i = 1; i < maxSize; ++i) {
         candidate = this.findBlackPoint((float)right, (float)(top + i), (float)(right - i), (float)top);
         if(candidate != null) {
            pointC = candidate;
            break;
         }
      }

      if(pointC == null) {
         throw k_2.a();
      }

      q_2 pointB = null;

      for(i = 1; i < maxSize; ++i) {
         pointB = this.findBlackPoint((float)right, (float)(bottom - i), (float)(right - i), (float)bottom);
         if(pointB != null) {
            break;
         }
      }

      if(pointB == null) {
         throw k_2.a();
      } else {
         // expandCorners receives B, A, C, D and returns them in the order D, A, C, B.
         return this.expandCorners(pointB, pointA, pointC, pointD);
      }
   }
}
