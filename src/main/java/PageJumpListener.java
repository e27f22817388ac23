/*
 * Lets the reader jump to a typed position: showPageDialog builds a form with one decimal field
 * and shows it in place of the canvas, and commandAction handles that form's commands. The
 * canvas's mode sets what the number means: mode 1 takes a percentage, and any other mode takes a
 * page index capped by PagedTextReader's picCount. Commands are matched by label text, not by
 * Command type. Both the OK and back branches end by calling releaseImages(true), repainting and
 * putting the canvas back on the display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PageJumpListener implements CommandListener
{
    /**
     * The canvas whose mode decides the prompt and range, which receives the jump and is shown
     * again afterwards.
     */
    private ReaderCanvas canvas;
    
    public PageJumpListener(final ReaderCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void showPageDialog() {
        Form form;
        TextField textField;
        // Mode 1 gets the percent prompt; every other mode value gets the page prompt.
        if (this.canvas.mode == 1) {
            form = new Form(UiText.jumpPercentLabel);
            textField = new TextField(UiText.percentInputLabel, "", 20, TextField.DECIMAL);
        }
        else {
            form = new Form(UiText.jumpPageLabel);
            // The label is pageInputLabel followed by picCount and a closing parenthesis, so with
            // picCount 120 it ends in "120)".
            textField = new TextField(new StringBuffer(UiText.pageInputLabel).append(PagedTextReader.getInstance().picCount).append(")").toString(), "", 20, TextField.DECIMAL);
        }
        final Command okCommand = new Command(UiText.okLabel, Command.BACK, 0);
        final Command backCommand = new Command(UiText.backLabel, Command.OK, 0);
        form.append(textField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        // Registering this listener is what sends the form's commands to commandAction below.
        form.setCommandListener(this);
        Display.getDisplay(eREAD.app).setCurrent(form);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // Dispatch compares labels, so the type and priority given to each Command play no part
        // here.
        if (command.getLabel().equals(UiText.okLabel)) {
            final Form form = (Form)displayable;
            final TextField textField;
            // A blank or all-space entry returns without acting and leaves the form on screen.
            if ((textField = (TextField)form.get(0)).getString().trim().equals("")) {
                return;
            }
            // The decimal field may hold a fraction; it is cut to a whole number.
            final int value = (int) Double.parseDouble(textField.getString());
            int n;
            // Percent mode clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
            if (this.canvas.mode == 1) {
                if (value < 0) {
                    n = 0;
                }
                else if (value > 100) {
                    n = 100;
                }
                else {
                    n = value;
                }
            }
            else {
                // Page mode applies only an upper cap of picCount - 1: with picCount 40, an entry
                // of 55 becomes 39.
                n = value;
                if (n > PagedTextReader.getInstance().picCount - 1) {
                    n = PagedTextReader.getInstance().picCount - 1;
                }
            }
            // If gotoPage throws, the error is printed and the code still goes on to refresh and
            // return to the canvas.
            try {
                this.canvas.gotoPage(n);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            this.canvas.releaseImages(true);
            this.canvas.repaint();
            Display.getDisplay(eREAD.app).setCurrent(this.canvas);
        }
        else if (command.getLabel().equals(UiText.backLabel)) {
            // Back does the same refresh and return as OK but leaves the position unchanged.
            this.canvas.releaseImages(true);
            this.canvas.repaint();
            Display.getDisplay(eREAD.app).setCurrent(this.canvas);
        }
    }
}
