/*
 * Turns the Gravy gauge into a countdown to a deadline taken from the "deadline" parameter or a
 * third command-line argument. Once a second, updateAngle has setScale pick the finest of four
 * time scales whose span still covers the time left. setScale copies that scale's tick numbers and
 * name into the inherited dial fields. The pointer then sits at the left end for the full span and
 * at the right end at the deadline, and a change of scale forces a full face redraw.
 */
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;

public class Deadline extends Gravy {

  /**
   * Durations in milliseconds; a month is a fixed 28 days, so the Months scale spans 336 days.
   */
  final long ONE_HOUR = 1000*60*60;
  final long ONE_DAY = ONE_HOUR*24;
  final long ONE_WEEK = ONE_DAY*7;
  final long ONE_MONTH = ONE_DAY*28;

  GregorianCalendar deadline;
  TimeScale[] scales;
  TimeScale scale;
  DateFormat[] formats;

  /**
   * tickUnit is a unit in milliseconds and numUnits the units the dial spans; the rest are first
   * tick number, tick count, step between tick numbers and scale name.
   */
  class TimeScale {
    long tickUnit;
    int numUnits;
    int tickZero;
    int numTicks;
    int tickWidth;
    String label;
    public TimeScale(long tu, int nu, int tz, int nt, int tw, String l) {
      tickUnit=tu; numUnits=nu; tickZero=tz; numTicks=nt; tickWidth=tw; label=l;
    }
  }

  /**
   * Takes the first scale in array order whose span exceeds the time left: three days (259,200,000
   * ms) passes over Hours (86,400,000) and takes Days (604,800,000). Returns true only on a
   * change, which includes the first call, since scale starts null.
   */
  protected boolean setScale() {
    long millisToDeadline =
      deadline.getTime().getTime()-System.currentTimeMillis();
    TimeScale old=scale;
    scale=null;
    for (int i=0; i<scales.length; i++) {
      if (millisToDeadline<scales[i].tickUnit*scales[i].numUnits) {
        scale=scales[i]; break;
      }
    }
    // Anything beyond twelve 28-day months matches no scale and falls through to the Months scale;
    // past deadlines land on Hours.
    if (scale==null) {
      scale=scales[scales.length-1];
    }
    if (scale!=old) {
      label[label.length-1]=scale.label;
      nticks=scale.numTicks;
      tickZero=scale.tickZero;
      tickWidth=scale.tickWidth;
    }
    return (scale!=old);
  }

  /**
   * Returns the first format's successful parse; a date-only format gives midnight, and text that
   * no format accepts yields the current time.
   */
  protected GregorianCalendar parseDate(String s) {
    int i=0;
    while (i<formats.length) {
      try {
        Date d=formats[i].parse(s);
        GregorianCalendar c=new GregorianCalendar();
        c.setTime(d);
        return c;
      } catch (ParseException e) {
        ++i;
      }
    }
    return new GregorianCalendar();
  }

  void readParameters() {
    super.readParameters();
    try {
      deadline=parseDate(getParameter("deadline"));
    } catch (Exception e) {
      deadline=new GregorianCalendar();
    }
  }

  /**
   * Both arrays are built before super.init(), which calls the overridden readParameters that
   * needs formats, and starts the thread whose updateAngle needs scales.
   */
  public void init() {
    scales=new TimeScale[] {
      new TimeScale(ONE_HOUR,24,24,7,-4,"Hours"),
      new TimeScale(ONE_DAY,7,7,8,-1,"Days"),
      new TimeScale(ONE_WEEK,4,4,5,-1,"Weeks"),
      new TimeScale(ONE_MONTH,12,12,5,-3,"Months") };
    scale=null;

    formats=new DateFormat[] {
      DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG),
      DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM),
      DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM),
      DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM),
      DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT),
      DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT),
      DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT),
      DateFormat.getDateInstance(DateFormat.LONG),
      DateFormat.getDateInstance(DateFormat.MEDIUM),
      DateFormat.getDateInstance(DateFormat.SHORT),
    };
    for (int i=0; i<formats.length; i++) {
      formats[i].setLenient(true);
    }

    super.init();
    // Adds a blank spacer line and a last slot that setScale fills with the scale name.
    String[] newStr=new String[label.length+2];
    System.arraycopy(label,0,newStr,0,label.length);
    newStr[newStr.length-2]="";
    newStr[newStr.length-1]=null;
    label=newStr;

    setScale();
    freq=1000;
  }

  /**
   * Maps time left linearly onto the dial, from numUnits at -3π/4 to 0 at 3π/4, so 3.5 days on
   * Days gives 3π/4 - 0.5*3π/2 = 0, straight up. Outside that range the pointer is pinned: past
   * deadlines at the right end, everything else at the left.
   */
  synchronized boolean updateAngle() {
    if (previousPointerAngle!=pointerAngle) {
      return false;
    }
    boolean scaleChanged=setScale();
    double unitsToDeadline=
      (double)(deadline.getTime().getTime()-System.currentTimeMillis())/
      scale.tickUnit;
    if (unitsToDeadline>0 && unitsToDeadline<scale.numUnits) {
      pointerAngle=Math.PI/4*3-
        (unitsToDeadline/scale.numUnits*(Math.PI/2*3));
    } else {
      pointerAngle=(unitsToDeadline<0)? Math.PI/4*3: -Math.PI/4*3;
    }
    // Returning false keeps the thread from clearing mustDrawFace, so the repaint draws the new
    // tick numbers.
    if (scaleChanged) {
      mustDrawFace=true;
      repaint();
      return false;
    } else {
      return true;
    }
  }

  public static void main(String args[]) {
    JFrame frame=new JFrame("Gravy");
    Deadline g=new Deadline();
    int xsize=100;
    int ysize=100;
    if (args.length>0) {
      xsize=Integer.parseInt(args[0]);
    }
    if (args.length>1) {
      ysize=Integer.parseInt(args[1]);
    }
    if (xsize<0) {
      xsize=100;
    }
    if (ysize<0) {
      ysize=100;
    }
    frame.setVisible(true);
    Insets insets = frame.getInsets();
    // The location goes before the size: setLocation sends the whole bounds, and after setSize
    // they could hold the 1x1 size that AWT takes back from the window's first configure event.
    frame.setLocation(10,10);
    frame.setSize(xsize+insets.left+insets.right,
        ysize+insets.top+insets.bottom);
    g.background=Color.white;
    g.init();
    // The next updateAngle picks a scale for this deadline and redraws the face if it changed.
    if (args.length>2) {
      g.deadline=g.parseDate(args[2]);
    }
    frame.setContentPane(g);
    frame.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e) {System.exit(0);}
    });
    frame.validate();
    g.start();
  }

}
