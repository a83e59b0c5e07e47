/*
 * Checks the PList rules callers lean on: keys match whatever their case, set replaces an earlier
 * value, missing keys read as empty, zero or false, and getVector stores the vector it hands back
 * for a missing key.
 */
package edu.prinotra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules of PList that callers rely on. */
public class PListTest {

  @Test public void keysIgnoreCaseAndSetReplaces() {
    PList p = new PList();
    p.set("userId", "ann");
    // "userId" and "USERID" name one key, so this set replaces "ann" and the count stays at 1.
    p.set("USERID", "bob");
    assertEquals(1, p.keys().size());
    assertEquals("bob", p.getString("UserId"));
  }

  @Test public void missingKeysReadAsEmpty() {
    PList p = new PList();
    assertEquals("", p.getString("NAME"));
    assertEquals(0, p.getInt("X"));
    assertFalse(p.getBoolean("HIDDEN"));
  }

  @Test public void missingVectorIsStoredForTheCaller() {
    PList p = new PList();
    p.getVector("CONNECTIONS").addElement("R-1");
    Vector v = p.getVector("connections");
    assertEquals(1, v.size());
    // assertSame shows that the vector made for the missing key is the stored one, so what the
    // caller adds to it stays in the list.
    assertSame(v, p.get("CONNECTIONS"));
  }

  @Test public void onlyTrueIsTrue() {
    PList p = new PList();
    p.set("A", true);
    // " TRUE " reads as true, so the text is trimmed and compared without case; "yes" on the next
    // line does not count.
    p.set("B", " TRUE ");
    p.set("C", "yes");
    assertTrue(p.getBoolean("A"));
    assertTrue(p.getBoolean("B"));
    assertFalse(p.getBoolean("C"));
  }
}
