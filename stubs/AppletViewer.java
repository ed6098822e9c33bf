// A plain stand-in for a browser's applet host, which current JDKs no longer have: it hosts one
// applet with the page's parameters, given as name=value arguments, and calls init, start, stop
// and destroy as a host does. Run with the source launcher, the applets' classes on the class path:
//   java -cp target/classes stubs/AppletViewer.java Deadline 300 300 deadline=... WarningColor=ff0000
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletViewer {

  public static void main(String args[]) throws Exception {
    Applet applet=(Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    int xsize=Integer.parseInt(args[1]);
    int ysize=Integer.parseInt(args[2]);
    // Parameter names in a page are matched without regard to case.
    Map<String,String> parameters=new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (int i=3; i<args.length; i++) {
      int eq=args[i].indexOf('=');
      parameters.put(args[i].substring(0,eq),args[i].substring(eq+1));
    }
    // getDocumentBase, getCodeBase and getAppletContext give null here, unlike a browser host,
    // which gives the page's URLs and its context.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return parameters.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    // The applet is set up before it is shown, as paint needs what init sets.
    applet.init();
    JFrame frame=new JFrame(args[0]);
    frame.getContentPane().add(applet);
    applet.setPreferredSize(new Dimension(xsize,ysize));
    frame.pack();
    frame.setLocation(10,10);
    frame.addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) { applet.stop(); }
      public void windowDeiconified(WindowEvent e) { applet.start(); }
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.start();
  }

}
