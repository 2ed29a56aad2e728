/*
 * Makes each left-hand line transparent so the QEView gradient shows through. A click on an
 * enabled line also selects it through its controller, which must be a TwoViewController.
 */
package ish.oncourse.view.qe;

import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.view.components.ViewLine;

import java.awt.event.MouseEvent;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Overridden ViewLine class for QE
 */
public class QEViewLine extends ViewLine {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(QEViewLine.class);


	public QEViewLine(ViewController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		setOpaque(false);
	}
	
    @Override
	public void mouseClicked(MouseEvent e) {
    	// Disabled lines ignore clicks entirely. For enabled lines, the base click handling runs
    	// before select.
    	if(isEnabled()) {
    		super.mouseClicked(e);
    		((TwoViewController) getViewController()).select();
    	}
    }    
}
