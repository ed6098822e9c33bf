/*
 * Tests the Deadline gauge, a countdown dial, both on screen through its main and directly through
 * its fields. The helpers build times at offsets from the present moment, either as text or as a
 * calendar placed straight into the deadline field. Each test gets a fresh gauge from setUp, which
 * calls init on it, and tearDown destroys it; a test that builds its own gauge destroys it in a
 * finally block.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeadlineTest {

  /**
   * Milliseconds per hour; DAY is 86,400,000.
   */
  static final long HOUR=1000L*60*60;
  static final long DAY=HOUR*24;
  Deadline d;

  /**
   * Gives the text that the deadline argument or parameter takes, in the medium date and time
   * style.
   */
  static String format(long millisFromNow) {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM)
        .format(new Date(System.currentTimeMillis()+millisFromNow));
  }

  /**
   * The calendar is set into the deadline field directly, with no parsing.
   */
  static GregorianCalendar in(long millisFromNow) {
    GregorianCalendar c=new GregorianCalendar();
    c.setTimeInMillis(System.currentTimeMillis()+millisFromNow);
    return c;
  }

  @BeforeEach
  void setUp() {
    d=new Deadline();
    d.init();
  }

  @AfterEach
  void tearDown() {
    d.destroy();
  }

  @Test
  void deadlineGaugeCountsDownOnTheDaysScale() throws Exception {
    Deadline.main(new String[] { "200", "200", format(30*HOUR) });
    JFrame frame=GravyTest.frameOf(Deadline.class);
    Deadline g=(Deadline)frame.getContentPane();
    try {
      // 30 hours are 1.25 of the 7 days that the dial spans.
      double angle=Math.PI/4*3-1.25/7*Math.PI/2*3;
      GravyTest.waitFor(() -> Math.abs(g.previousPointerAngle-angle)<0.01,
          "pointer painted at the time left");
      GravyTest.waitFor(() -> GravyTest.dialShown(g),"the dial on the screen");
      assertEquals("Days",g.label[g.label.length-1]);
      assertEquals(8,g.nticks);
      assertEquals(7,g.tickZero);
      assertEquals(-1,g.tickWidth);
    } finally {
      g.destroy();
      frame.dispose();
    }
  }

  @Test
  void pageParametersSetTheDeadlineAndLabels() {
    Deadline g=new Deadline();
    String due=format(3*DAY);
    g.setStub(GravyTest.stub("deadline",due,"NumLabels","1","Label1","Time"));
    try {
      g.init();
      assertEquals(due,g.formats[2].format(g.deadline.getTime()));
      assertArrayEquals(new String[] { "Time", "", "Days" },g.label);
    } finally {
      g.destroy();
    }
  }

  @Test
  void scaleIsTheFirstWhoseSpanHoldsTheTimeLeft() {
    String[] expected={ "Hours", "Days", "Weeks" };
    long[] left={ 3*HOUR, 3*DAY, 14*DAY };
    for (int i=0; i<left.length; i++) {
      d.deadline=in(left[i]);
      d.setScale();
      assertEquals(expected[i],d.label[d.label.length-1]);
    }
    // Beyond twelve 28-day months no scale holds the time left, and Months is taken.
    d.deadline=in(13*28*DAY);
    assertTrue(d.setScale());
    assertEquals("Months",d.label[d.label.length-1]);
    assertEquals(12,d.tickZero);
  }

  @Test
  void pointerShowsTheTimeLeftOnTheScale() {
    // 12 hours falls halfway along the dial, giving 0. A past deadline sits at the start, 3π/4.
    // 400 days lies at the far end, −3π/4.
    double[] expected={ 0, Math.PI/4*3, -Math.PI/4*3 };
    long[] left={ 12*HOUR, -HOUR, 400*DAY };
    String[] scale={ "Hours", "Hours", "Months" };
    for (int i=0; i<left.length; i++) {
      d.deadline=in(left[i]);
      // Marks the current angle as painted, so that updateAngle is free to move the pointer.
      d.previousPointerAngle=d.pointerAngle;
      // The change to Months gives false, so that the whole face is redrawn.
      assertEquals(i<2,d.updateAngle());
      assertEquals(scale[i],d.scale.label);
      assertEquals(expected[i],d.pointerAngle,0.001);
    }
  }

  @Test
  void unreadableDateIsNow() {
    long now=System.currentTimeMillis();
    // One second of slack covers the time between reading the clock and parsing.
    assertEquals(now,d.parseDate("no date at all").getTimeInMillis(),1000);
  }

}
