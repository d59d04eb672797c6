package com.renvaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommonRulesTest
{
  @Test
  public void wildcardMatchesVersionedNamesOnly()
  {
    WildcardFileFilter filter = new WildcardFileFilter(String.format("%1$s.????????%2$s", "Repairs", ".form"));
    assertTrue(filter.accept(new File("Repairs.0000001A.form")));
    assertTrue(filter.accept(new File("dir/REPAIRS.abcdefgh.FORM")));
    assertFalse(filter.accept(new File("Repairs.form")));
    assertFalse(filter.accept(new File("Repairs.0000001A.form.bak")));
    assertFalse(filter.accept(new File("RepairsX0000001A.form")));
    assertFalse(filter.accept(new File("OldRepairs.0000001A.form")));
    assertTrue(new WildcardFileFilter("*.task").accept(new File("1234.task")));
  }

  @Test(timeout = 5000)
  public void manualResetEventWakesAWaiterAndStaysSet() throws Exception
  {
    final ManualResetEvent event = new ManualResetEvent(false);
    assertFalse(event.waitOne(0, TimeUnit.MILLISECONDS));
    Thread setter = new Thread(() -> { sleep(100); event.set(); });
    setter.start();
    event.waitOne();
    assertTrue(event.waitOne(0, TimeUnit.MILLISECONDS));
    event.reset();
    assertFalse(event.waitOne(10, TimeUnit.MILLISECONDS));
  }

  @Test(timeout = 5000)
  public void blockingWaitIsWokenByCancelUntilReset()
  {
    BlockingWait wait = new BlockingWait(new SteppedRetryStrategy());
    wait.getStrategy().getWaitTime();
    new Thread(() -> { sleep(100); wait.cancel(); }).start();
    long start = System.nanoTime();
    wait.doWait();
    assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 3000);
    wait.doWait();
    wait.reset();
    assertEquals(wait.getStrategy().getNextWaitTime(), new SteppedRetryStrategy().getNextWaitTime());
    wait.close();
    wait.doWait();
  }

  @Test
  public void byteOrderMarkIsSkippedAndTextKept() throws Exception
  {
    byte[] data = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', 'b' };
    BOMInputStream in = new BOMInputStream(new ByteArrayInputStream(data));
    assertEquals("UTF-8", in.getBOM().getCharsetName());
    assertEquals("ab", new BufferedReader(new InputStreamReader(in.skipBOM())).readLine());
    BOMInputStream plain = new BOMInputStream(new ByteArrayInputStream(new byte[] { 'x' }));
    assertEquals("x", new BufferedReader(new InputStreamReader(plain.skipBOM())).readLine());
  }

  @Test
  public void hexRoundTrip()
  {
    byte[] bytes = { 0, 15, (byte) 0xA0, (byte) 0xFF };
    assertEquals("000fa0ff", ByteArrayStringConverter.toString(bytes));
    assertArrayEquals(bytes, ByteArrayStringConverter.toByteArray("000FA0FF"));
  }

  // Text typed into a form: an emoji (a surrogate pair) is valid XML and stays; a control character becomes a space.
  @Test
  public void invalidXmlCharactersAreReplacedWhereTheyStand()
  {
    assertEquals("Sam \uD83D\uDE00", StringUtility.removeInvalidXmlCharacters("Sam \uD83D\uDE00"));
    assertEquals("a b\tc", StringUtility.removeInvalidXmlCharacters("a\u0001b\tc"));
  }

  private static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }
}
