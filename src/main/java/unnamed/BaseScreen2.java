package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen2 extends BaseScreen3 {
	
	private static int guard;
	
	/** Per-frame update; does nothing here */
	@Override
	public void update() {
		if(guard != guard) { int unused = guard; }
	}
		
	/** Paints through the superclass */
	@Override
	public void paint(Graphics g) {
		if(guard != guard) { int unused = guard; }
		super.paint(g);
	}

	/** Handle pointer and key inputs */
	@Override
	public void handleInput() {
		if(guard != guard) { int unused = guard; }
		super.handleInput();
	}
}
