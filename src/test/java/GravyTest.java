import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The applet classes are deprecated for removal; this silences those warnings.
 */
@SuppressWarnings("removal")
class GravyTest {

  /**
   * The pointer's end angles, 3π/4 either side of zero, a 270° sweep.
   */
  static final double LIMIT=Math.PI/4*3;

  // The page parameters, as name, value pairs, handed in as an applet host does.
  static AppletStub stub(String... parameters) {
    return new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
      // Names match exactly, case included. The first pair wins, and an unknown name gives null.
      public String getParameter(String name) {
        for (int i=0; i<parameters.length; i+=2) {
          if (parameters[i].equals(name)) {
            return parameters[i+1];
          }
        }
        return null;
      }
    };
  }

  // The frame that a main opened for a gauge of exactly this class.
  static JFrame frameOf(Class<?> type) {
    // getFrames also lists frames that earlier tests disposed, so only displayable ones count. The
    // exact class keeps a Deadline frame from passing for a Gravy.
    for (Frame f: Frame.getFrames()) {
      if (f.isDisplayable() && f instanceof JFrame
          && ((JFrame)f).getContentPane().getClass()==type) {
        return (JFrame)f;
      }
    }
    throw new AssertionError("no frame shows a "+type.getName());
  }

  static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
    // Polls up to 100 times at 50 ms, about five seconds, then checks once more so that a failure
    // names what was awaited.
    for (int i=0; i<100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean(),what);
  }

  // The gauge as it stands on the screen: a white face with the dial drawn on it.
  static boolean dialShown(Gravy g) {
    try {
      BufferedImage shot=new Robot().createScreenCapture(
          new Rectangle(g.getLocationOnScreen(),g.getSize()));
      int dark=0;
      for (int x=0; x<shot.getWidth(); x++) {
        for (int y=0; y<shot.getHeight(); y++) {
          // A pixel counts as dark when its blue byte is under 64.
          dark+=(shot.getRGB(x,y)&0xff)<64? 1: 0;
        }
      }
      return shot.getRGB(2,2)==Color.white.getRGB() && dark>500;
    } catch (Exception e) {
      // A failed capture, as with no screen, counts as not shown, so waitFor tries again.
      return false;
    }
  }

  @Test
  void pressureGaugePaintsTheDialAndMovesThePointer() throws Exception {
    Gravy.main(new String[] { "200", "200" });
    JFrame frame=frameOf(Gravy.class);
    Gravy g=(Gravy)frame.getContentPane();
    try {
      // Only paint sets the previous angle: it leaves its start once a moved pointer is painted.
      waitFor(() -> g.previousPointerAngle!=0.0 && g.previousPointerAngle!=-LIMIT,
          "a moved pointer painted");
      waitFor(() -> dialShown(g),"the dial on the screen");
    } finally {
      g.destroy();
      frame.dispose();
    }
  }

  @Test
  void pageParametersSetTheGaugeUpAndWarningColorAddsTheArc() {
    Gravy g=new Gravy();
    g.setStub(stub("PointerColor","ff0000","Ticks","5","NumLabels","2","Label1","Boiler",
        "Label2","kPa","FontSize","big","WarningColor","00ff00"));
    Gravy plain=new Gravy();
    plain.setStub(stub());
    try {
      g.init();
      plain.init();
      assertEquals(Color.red,g.pcolor);
      assertEquals(5,g.nticks);
      assertArrayEquals(new String[] { "Boiler", "kPa" },g.label);
      assertEquals(8,g.fontSize,"a size that does not parse takes the default");
      // A point of the ring at the high end of the dial, where the warning arc lies.
      assertEquals(0x00ff00,faceOf(g).getRGB(78,61)&0xffffff);
      assertNotEquals(0x00ff00,faceOf(plain).getRGB(78,61)&0xffffff);
    } finally {
      g.destroy();
      plain.destroy();
    }
  }

  static BufferedImage faceOf(Gravy g) {
    BufferedImage image=new BufferedImage(100,100,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d=image.createGraphics();
    // drawFace draws about the origin, so the origin is moved to the centre; pixel (78,61) then
    // lies 28 right of it and 11 below.
    g2d.translate(50,50);
    g.drawFace(g2d);
    return image;
  }

  @Test
  void pointerStaysOnTheDialAndWaitsForItsPaint() {
    Gravy g=new Gravy();
    try {
      g.init();
      for (double start: new double[] { LIMIT, -LIMIT }) {
        g.pointerAngle=start;
        for (int i=0; i<200; i++) {
          // Marks each angle as painted; an unpainted one keeps the pointer still, as checked
          // below.
          g.previousPointerAngle=g.pointerAngle;
          assertTrue(g.updateAngle());
          assertTrue(Math.abs(g.pointerAngle)<=LIMIT,"angle "+g.pointerAngle);
        }
      }
      // The last angle is not painted yet: the pointer is not moved.
      double angle=g.pointerAngle;
      g.previousPointerAngle=angle+0.1;
      assertFalse(g.updateAngle());
      assertEquals(angle,g.pointerAngle);
    } finally {
      g.destroy();
    }
  }

}
