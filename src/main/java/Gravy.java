/*
 * Draws an analogue gauge: a 270-degree dial with numbered ticks, an optional warning band and
 * text lines, laid out in a 100x100 logical square centred on the origin and scaled to the
 * component. A background thread wakes every freq milliseconds while started and asks updateAngle
 * for a new angle. On success it clears mustDrawFace and repaints, and paint then XOR-erases the
 * old pointer and draws the new one. The thread, paint, start, stop and destroy synchronize on
 * lock.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class Gravy extends JApplet {

  Object lock;
  /**
   * Angle last painted; while it differs from pointerAngle a move is still waiting to be drawn.
   */
  double previousPointerAngle;
  double pointerAngle;
  Thread t;

  /**
   * Points up at angle 0, 40 units long with a 5-unit tail; positive rotation turns it clockwise
   * on screen, so -3π/4 points at the first tick, lower left.
   */
  Polygon pointer=new Polygon(
      new int[] {   0,  -2,   0, 2,   0 },
      new int[] {   5,   0, -40, 0,   5 },
      5);
  int cx;
  int cy;
  String fontName;
  int fontSize;
  Font font;
  FontMetrics fm;
  int nticks;
  int tickZero;
  int tickWidth;
  String[] label;
  Color pcolor;  // pointer color
  Color dcolor;  // dial/tick color
  Color lcolor;  // label color
  Color wcolor;  // warning zone color
  Color background;
  int nwarn;  // number of ticks in warning zone
  int warning;
  int freq;
  boolean parametersRead;
  boolean stopped;
  boolean mustDrawFace;
  AffineTransform scaleXform;
  boolean calculateScaleXform;

  /**
   * Any exception, including a missing or malformed parameter, leaves the default. Colours are
   * hexadecimal RGB such as "FF0000"; no WarningColor means no warning band. FontSize is in
   * logical units, so text scales with the window, and the UpdateFreq default 1000/30 is 33 ms.
   */
  void readParameters() {
    try {
      background=new Color(Integer.parseInt(getParameter("Background"),16));
    } catch (Exception e) {
      background=getBackground();
    }
    try {
      pcolor=new Color(Integer.parseInt(getParameter("PointerColor"),16));
    } catch (Exception e) {
      pcolor=Color.black;
    }
    try {
      lcolor=new Color(Integer.parseInt(getParameter("LabelColor"),16));
    } catch (Exception e) {
      lcolor=Color.black;
    }
    try {
      dcolor=new Color(Integer.parseInt(getParameter("DialColor"),16));
    } catch (Exception e) {
      dcolor=Color.black;
    }
    try {
      wcolor=new Color(Integer.parseInt(getParameter("WarningColor"),16));
    } catch (Exception e) {
      wcolor=null;
    }
    try {
      nticks=Integer.parseInt(getParameter("Ticks"));
    } catch (Exception e) {
      nticks=7;
    }
    try {
      nwarn=Integer.parseInt(getParameter("WarningTicks"));
    } catch (Exception e) {
      nwarn=1;
    }
    try {
      int nlabels=Integer.parseInt(getParameter("NumLabels"));
      label=new String[nlabels];
      for (int i=1; i<=nlabels; i++) {
        label[i-1]=getParameter("Label"+i);
        // A missing numbered label leaves an empty line.
        if (label[i-1]==null) {
          label[i-1]="";
        }
      }
    } catch (Exception e) {
      label=new String[] { "Gravy", "Pressure" };
    }
    try {
      fontName=getParameter("FontName");
      if (fontName==null) {
        fontName="SansSerif";
      }
    } catch (Exception e) {
      fontName="SansSerif";
    }
    try {
      fontSize=Integer.parseInt(getParameter("FontSize"));
    } catch (Exception e) {
      fontSize=8;
    }
    try {
      freq=Integer.parseInt(getParameter("UpdateFreq"));
    } catch (Exception e) {
      freq=1000/30;
    }
    try {
      tickZero=Integer.parseInt(getParameter("TickZero"));
    } catch (Exception e) {
      tickZero=0;
    }
    try {
      tickWidth=Integer.parseInt(getParameter("TickWidth"));
    } catch (Exception e) {
      tickWidth=10;
    }
    parametersRead=true;
  }

  public void init() {
    parametersRead=false;
    pointerAngle=-Math.PI/4*3;
    t=null;
    // The new thread waits without timeout until start() wakes it.
    stopped=true;
    lock=new Object();
    tickZero=0;
    tickWidth=10;
    if (!parametersRead) {
      readParameters();
    }
    font=new Font(fontName,Font.PLAIN,fontSize);
    fm=null;
    setBackground(background);
    scaleXform=AffineTransform.getScaleInstance(1.0,1.0);
    calculateScaleXform=true;
    mustDrawFace=true;
    // The dial is painted straight onto the applet, so its unused root pane is hidden: painted, it
    // gives the applet a Swing back buffer whose grey is shown over the dial in place of paint.
    getRootPane().setVisible(false);
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        calculateScaleXform=true;
      }
    });
    if (t==null) {
      t=new Thread(new Animate());
      t.start();
    }
  }

  /**
   * Ticks run clockwise from the lower left (-5π/4 with y pointing down) to the lower right,
   * 3π/2/(nticks-1) apart, and tick i is numbered tickZero+i*tickWidth.
   */
  public void drawFace(Graphics2D g2d) {
    double angle1=-Math.PI/4*5;
    int tickx1;
    int ticky1;
    int tickx2;
    int ticky2;
    int labelx;
    int labely;
    String num;
    // Sweep in whole degrees per interval: 7 ticks give 45, 8 give (int)38.57 = 38.
    int arcAngle=(int)(270.0/(nticks-1))*nwarn;
    g2d.clearRect(-50,-50,100,100);
    g2d.setFont(font);
    if (fm==null) {
      fm=g2d.getFontMetrics();
    }
    // A wedge from the lower-right end, counterclockwise, whose inside is then painted over,
    // leaving only the ring between radii 29 and 33.
    if (wcolor!=null) {
      g2d.setColor(wcolor);
      g2d.fillArc(-33,-33,66,66,-45,arcAngle);
      g2d.setColor(background);
      g2d.fillArc(-29,-29,58,58,-135,-270);
    }
    g2d.setColor(dcolor);
    g2d.drawArc(-33,-33,66,66,-135,-270);
    g2d.drawArc(-29,-29,58,58,-135,-270);
    for (int i=0; i<nticks; i++) {
      tickx1=(int)(29*Math.cos(angle1));
      ticky1=(int)(29*Math.sin(angle1));
      tickx2=(int)(33*Math.cos(angle1));
      ticky2=(int)(33*Math.sin(angle1));
      labelx=(int)(43*Math.cos(angle1));
      labely=(int)(43*Math.sin(angle1));
      num=Integer.toString(tickZero+i*tickWidth);
      angle1+=Math.PI/2*3/(nticks-1);
      g2d.setColor(dcolor);
      g2d.drawLine(tickx1,ticky1,tickx2,ticky2);
      g2d.setColor(lcolor);
      g2d.drawString(num,labelx-fm.stringWidth(num)/2,
          labely+fm.getHeight()/4);
    }
    for (int i=0; i<label.length; i++) {
      // Labels stack in half-line steps from above the centre.
      g2d.drawString(label[i],-fm.stringWidth(label[i])/2,
          -14+i*fm.getHeight()/2);
    }
  }

  public void paint(Graphics g) {
    // Holds the animation thread's lock, so that the pointer angle and mustDrawFace do not change
    // in the middle of a paint.
    synchronized (lock) {
      Graphics2D g2d=(Graphics2D)g;
      double angle=pointerAngle;
      // On a 200x200 component the scale is 2 and the shift is 50 logical units, so logical (0,0)
      // lands at pixel (100,100).
      if (calculateScaleXform) {
        Dimension size=getSize();
        scaleXform=AffineTransform.getScaleInstance(size.width/100.0,
            size.height/100.0);
        scaleXform.translate(50.0,50.0);
        calculateScaleXform=false;
      }
      g2d.setTransform(scaleXform);
      if (mustDrawFace) {
        drawFace(g2d);
      }
      g2d.setColor(background);
      // Background pixels become pcolor and pcolor pixels become background, so drawing the same
      // polygon twice removes it.
      g2d.setXORMode(pcolor);
      if (!mustDrawFace) {
        g2d.rotate(previousPointerAngle);
        g2d.fillPolygon(pointer);
        g2d.rotate(-previousPointerAngle);
      }
      g2d.rotate(angle);
      g2d.fillPolygon(pointer);
      g2d.rotate(-angle);
      g2d.setPaintMode();
      previousPointerAngle=angle;
      // Any paint the thread did not ask for, such as an exposure, then redraws the full face.
      mustDrawFace=true;
    }
  }

  /**
   * Refuses to move until paint has caught up, so every painted pointer still gets its XOR erase.
   */
  boolean updateAngle() {
    if (pointerAngle!=previousPointerAngle) {
      return false;
    }
    // Use Math.random() to update pointer angle
    if (Math.random()<0.5) {
      // A random step of up to pi/25 radians either way, clamped to the 270-degree dial range.
      pointerAngle+=(Math.PI/25*Math.random());
    } else {
      pointerAngle-=(Math.PI/25*Math.random());
    }
    if (pointerAngle>Math.PI/4*3) {
      pointerAngle=Math.PI/4*3;
    }
    if (pointerAngle<-Math.PI/4*3) {
      pointerAngle=-Math.PI/4*3;
    }
    return true;
  }

  class Animate implements Runnable {
    /**
     * Loops until destroy clears t, waiting untimed while stopped; wait releases lock so paint can
     * run.
     */
    public void run() {
      Thread this_thread=Thread.currentThread();
      synchronized (lock) {
        while (t==this_thread) {
          try {
            lock.wait(stopped? 0: freq);
            if (updateAngle()) {
              mustDrawFace=false;
              repaint();
            }
          } catch (InterruptedException e) {
            continue;
          }
        }
      }
    }
  }

  public void start() {
    synchronized (lock) {
      // Switches the thread to timed waits and wakes it.
      stopped=false;
      mustDrawFace=true;
      // Asks for the full face paint, since a paint before start may have been lost.
      repaint();
      lock.notifyAll();
    }
  }

  public void stop() {
    synchronized (lock) {
      // The thread returns to an untimed wait, freezing the pointer.
      stopped=true;
      lock.notifyAll();
    }
  }

  public void destroy() {
    synchronized (lock) {
      if (t!=null) {
        t=null;
      }
      stopped=true;
      lock.notifyAll();
    }
  }

  public static void main(String args[]) {
    JFrame frame=new JFrame("Gravy");
    Gravy g=new Gravy();
    int xsize=100;
    int ysize=100;
    // Negative sizes fall back to 100; the frame adds its insets so the gauge gets that area.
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
    frame.setContentPane(g);
    frame.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e) {System.exit(0);}
    });
    frame.validate();
    g.start();
  }

}
