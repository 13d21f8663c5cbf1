/*
 * Checks the single-instance rules of QuavaniaPurchase. The base class creates one instance before
 * each test. A second create fails with LibraryAlreadyCreated and keeps the first, and get fails
 * with LibraryNotCreated once the instance is dropped.
 */
package sk.quavania.android.purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.library.QuavaniaException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The host API rules: one instance, created before it is used. */
@RunWith(RobolectricTestRunner.class)
public class QuavaniaPurchaseTest extends StandInHost {

   @Test
   public void aSecondCreateThrowsAndKeepsTheFirst() {
      QuavaniaPurchase first = QuavaniaPurchase.get();
      try {
         create();
         fail();
      } catch (QuavaniaException e) {
         assertEquals(QuavaniaException.ErrorCode.LibraryAlreadyCreated, e.getErrorCode());
      }
      assertSame(first, QuavaniaPurchase.get());
   }

   @Test
   public void getBeforeCreateThrows() throws Exception {
      // Clears QuavaniaLibrary's singleton field, which create fills, so get sees no instance.
      dropInstance();
      try {
         QuavaniaPurchase.get();
         fail();
      } catch (QuavaniaException e) {
         assertEquals(QuavaniaException.ErrorCode.LibraryNotCreated, e.getErrorCode());
      }
   }
}
