/*
 * A JLabel that shows one status line coloured by severity: red for errors, orange for warnings,
 * the look-and-feel label colour for messages. The isError flag makes an error win over later
 * warnings, but setStatusMessage still replaces it, and only reset clears the flag.
 */
package SoldeRex.GUI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Status line at the bottom of the main window. An error stays in place until reset: warnings
 * given after it are ignored.
 */
public class StatusBar extends JLabel {

  // True from setStatusError until reset.
  private boolean isError = false;

  public StatusBar() {
    // The empty inner border leaves 2 pixels above and below and 4 at the sides between the bevel
    // and the text.
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
        BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    // One text line high even when the text is empty.
    setPreferredSize(new Dimension(100, getFontMetrics(getFont()).getHeight() + getInsets().top + getInsets().bottom));
  }

  public void setStatusError(String text) {
    isError = true;
    setForeground(Color.RED);
    setText(text);
  }

  public void setStatusWarning(String text) {
    if (!isError) {
      setForeground(Color.ORANGE);
      setText(text);
    }
  }

  public void setStatusMessage(String text) {
    // Takes the default label colour so text after a warning or error is not left red or orange;
    // isError stays set until reset.
    setForeground(UIManager.getColor("Label.foreground"));
    setText(text);
  }

  public void reset() {
    isError = false;
    setForeground(UIManager.getColor("Label.foreground"));
    setText("");
  }
}
