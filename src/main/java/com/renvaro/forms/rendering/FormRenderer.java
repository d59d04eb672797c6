/*
 * Shows a form one page at a time and records each page it shows, so the user can step forwards
 * and back through it. layoutControls turns a run of the current block's elements into controls on
 * the layout panel and stops at a page break or at the end of the block. The current branch, the
 * current block, its element list and the inclusive range _firstElementOnPageIndex to
 * _lastElementOnPageIndex describe the page on screen, and nearly every method reads that range.
 * Moving forwards validates the page, clears it, renders the next page and pushes a
 * FormNavigationEntry; moving back pops entries and re-renders the page they describe. Editing a
 * group item starts a child FormRenderer over the Group with its own nested navigation history;
 * while it exists, next, previous and cancel are passed to it. Button text hints go to the host
 * after each move and whenever the current block raises its change events.
 */
package com.renvaro.forms.rendering;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.IFormControlWithActivityResult;
import com.renvaro.forms.controls.IGroupControl;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formelements.IGroupElement;
import com.renvaro.forms.formelements.IValuedFormElement;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formitems.ValuedFormItem;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.listeners.NextBlockChangedListener;
import com.renvaro.forms.listeners.PreventNavigationBackChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.Branch;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.Group;
import com.renvaro.forms.structure.IGroupFormItem;
import com.renvaro.forms.structure.ITrunkContainer;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

public class FormRenderer implements IFormRenderer, NextBlockChangedListener,
		FormItemValueChangedListener, PreventNavigationBackChangedListener {
    public static final String MaxColumnCountSetting = "MaxColCount";
    public static final int    DefaultColumnCountSetting = 2;

	/**
	 * Outcome of scanning one column in layoutControls: NoBreak after the scan means the block's
	 * elements ran out, ColumnBreak moves on to the next column, and PageBreak ends the page.
	 */
	private enum BreakType {
		NoBreak,
        ColumnBreak,
        PageBreak
	}

    private boolean _disposed;
	private Block _currentBlock;
	private Branch _currentBranch;
	private ITrunkContainer _container;
	private List<IFormElement> _elementList;
	private boolean _endOfBlock;
	private IFormPanel _layoutPanel;
	/**
	 * Inclusive bounds of the current page within _elementList. The last index starts at -1, so
	 * hasRenderingStarted stays false until a layout has covered at least one element.
	 */
	private int _firstElementOnPageIndex;
	private int _lastElementOnPageIndex = -1;
	/**
	 * Starts at 1 and no method here assigns it, so the column loop in layoutControls runs once,
	 * and a ColumnBreak ends the page just as a PageBreak does.
	 */
	private int _numColumns = 1;
	/**
	 * True only when the last layout created at least one control. clearControls and setReadOnly
	 * check it before walking the page range.
	 */
	private boolean _controlsRendered;
	private IFormRendererHost _host;
	private FormNavigationHistory _navigationHistory;
	/**
	 * Child renderer for the group item being edited. While it is non-null, displayNextPage,
	 * displayPreviousPage and cancelGroupEdit act on it instead of this renderer's pages.
	 */
	private FormRenderer _groupRenderer;
    /**
     * Non-null only on a child renderer made in renderFirstPageOfGroup. isStartOfGroup and
     * isEndOfGroup use it to pick the group button hints.
     */
    private FormRenderer _parentRenderer;
	private FontSize _fontSize;
	private boolean _readOnly;
    private Fragment _parentFragment;

    /**
     * The listeners are held in HashSets, so adding the same listener twice registers it once.
     * They are called when a group edit is committed or cancelled.
     */
    public Collection<ItemGroupCompleteListener> itemGroupCompleteListeners = new HashSet<>();
    public Collection<ItemGroupCancelledListener> itemGroupCancelledListeners = new HashSet<>();

	public FormRenderer(Fragment parentFragment, IFormRendererHost host, ITrunkContainer container, IFormPanel layoutPanel,
			FormNavigationHistory navigationHistory, boolean readOnly, FormRenderer parentRenderer) {
		_parentFragment = parentFragment;
        _host = host;
		_layoutPanel = layoutPanel;
		_container = container;
		_navigationHistory = navigationHistory;
        // The font size is read once from the history here and passed to every control that
        // layoutControls creates.
        _fontSize = navigationHistory.getFontSize();
		_readOnly = readOnly;
        _parentRenderer = parentRenderer;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	/**
	 * Only a switch to read-only touches live controls. A switch back to editable leaves the
	 * current controls read-only until the page is laid out again, because layoutControls marks
	 * new controls read-only only while _readOnly is set.
	 */
	public void setReadOnly(boolean readOnly) {
		if (readOnly != _readOnly) {
			_readOnly = readOnly;

			// If switching to read only then shut down controls
			if (_controlsRendered && readOnly) {
				for (int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
					IFormControl control = _elementList.get(i).getControl();
					if (control != null) {
						control.setReadOnly(true);
					}
				}
			}
		}
	}

	public void displayFirstPage() {
		// Controls are cleared and the old block's listener is dropped before any page is rebuilt,
		// so stale controls and events don't survive a restart.
		clearControls();

		if (_currentBlock != null) {
			_currentBlock.unregisterNextBlockChangedListener(this);
		}

		// An empty history means a fresh start: the trunk's first page is rendered and pushed.
		// Otherwise the current entry's branch, block and first index are resumed without pushing
		// a new entry.
		if (_navigationHistory.isEmpty()) {
			renderFirstPageOfBranch(_container.getTrunk());
		} else {
			FormNavigationEntry currentNavigationEntry = _navigationHistory
					.getCurrent();
			// If resolving the saved branch or block throws IllegalArgumentException, the saved
			// history is discarded.
			try {
				_currentBranch = _container
						.findBranchFromPath(currentNavigationEntry
								.getBranchName());
				Block block = _currentBranch.findBlock(currentNavigationEntry
						.getBlockName());
				moveToBlock(block, currentNavigationEntry.getFirstElementIndex());
				renderPage();

			} catch (IllegalArgumentException ex) {
				// Reset navigation history and go to first page
				_navigationHistory.clear();
				renderFirstPageOfBranch(_container.getTrunk());
			}
		}
		
		updateNavigationButtons();
		
		// A stored group element id means a group was open when the history was saved.
		// renderRetainedGroup runs once on a single-thread executor and scans the element list set
		// up by the render above; shutdown lets that task finish and then ends the thread.
		if(_navigationHistory.getGroupElementId() != null && !_navigationHistory.getGroupElementId().equals(""))
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable(){
						@Override
						public void run() {
							renderRetainedGroup();	
						}			
			});
			executor.shutdown();
		}
	}

    /**
     * Called from a worker thread in gotoGroup. An existing nested history is reused, so a group
     * can resume at its saved page; otherwise a new one is attached to this renderer's history.
     * beginEdit runs only when the group is editable, which matches the guards around commitEdit
     * and cancelEdit. The child renderer is built and displayed on the main looper because it
     * creates controls.
     */
    private void renderFirstPageOfGroup(final Group group, final FormItemGroup itemGroup) {
        final FormNavigationHistory groupNavigationHistory;
        if(_navigationHistory.getGroupNavigationHistory() == null) {
            groupNavigationHistory = new FormNavigationHistory();
            _navigationHistory.setGroupNavigationHistory(groupNavigationHistory);
        } else {
            groupNavigationHistory = _navigationHistory.getGroupNavigationHistory();
        }

        group.setFormDataContainer(itemGroup);
        final boolean groupReadOnly = (_readOnly || !itemGroup.isAllowEdit());
        if(!groupReadOnly)
            itemGroup.beginEdit();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                _groupRenderer = new FormRenderer(_parentFragment, _host, group, _layoutPanel, groupNavigationHistory, groupReadOnly, FormRenderer.this);
                _groupRenderer.displayFirstPage();
            }
        });
    }

	
	/**
	 * A branch is started only when it is editable. A page with controls is pushed at once. An
	 * empty page is pushed only when it ends the branch; otherwise navigateForwards skips ahead
	 * and pushes the first page that has controls.
	 */
	private void renderFirstPageOfBranch(Branch branch) {
		Block block = branch.getFirstBlock();
		moveToBlock(block, 0);
        if(!_readOnly) {
		    branch.start();
        }
		renderPage();

		if (_controlsRendered) {
            FormNavigationEntry navigationEntry = new FormNavigationEntry(_currentBranch.getQualifiedName(), _currentBlock.getName(),
                    _firstElementOnPageIndex, _lastElementOnPageIndex);
            _navigationHistory.push(navigationEntry);
		} else {
            if(isEndOfBranch()){
                FormNavigationEntry navigationEntry = new FormNavigationEntry(_currentBranch.getQualifiedName(), _currentBlock.getName(),
                        _firstElementOnPageIndex, _lastElementOnPageIndex);
                _navigationHistory.push(navigationEntry);
            } else {
                navigateForwards();
            }
		}
	}

	/**
	 * Returns false only when no move happened. While a group is open, this always returns true:
	 * when the child reports that it is at its end, the item group is committed if editable, the
	 * complete listeners are called and the launch page is shown again.
	 */
	public boolean displayNextPage() {
        if(_groupRenderer !=null) {
            if(!_groupRenderer.displayNextPage()) {
                FormItemGroup formItemGroup = _navigationHistory.getItemGroup();

                if(!_readOnly && formItemGroup.isAllowEdit())
                    formItemGroup.commitEdit();
                for(ItemGroupCompleteListener listener : itemGroupCompleteListeners) {
                    listener.onItemGroupComplete();
                }
                returnToGroupLaunchPage();
            }
            return true;

        }

		// validateControls throws FormValidationException before clearControls runs, so an invalid
		// page stays on screen with its controls.
		if (!_readOnly && _controlsRendered) {
			// Validate controls on this page
			validateControls();
		}

		// If at the end of the form then don't bother moving to next block
		if (!isEndOfForm()) {
			clearControls();
			// navigateForwards returns true on every path, so reaching the form's end is the only
			// way this method returns false.
			if (navigateForwards()){ 
				updateNavigationButtons();
				return true;
			}
		}
        return false;
	}

    /**
     * At the end of a branch, the branch is completed if editable, and the page that launched it
     * is rebuilt from the history entry already current, so nothing new is pushed. Otherwise the
     * page advances. Value listeners are dropped first because unsubscribing reads the old page
     * range. Pages with no controls are skipped by recursion unless they end the form. For
     * example, a page made of only a PageBreak element at index 0 is laid out as 0..0 with no
     * controls, and the recursion continues from index 1.
     */
    private boolean navigateForwards() {
        if (isEndOfBranch()) {
            // End of branch reached
            if(!_readOnly)
                _currentBranch.complete();
            returnToBranchLaunchPage();
            renderPage();
        } else {
            unsubscribeFromControlValueChanges();
            if (_endOfBlock) {
                moveToBlock(_currentBlock.getNextBlock(), 0);
            } else {
                _firstElementOnPageIndex = _lastElementOnPageIndex + 1;
            }

            renderPage();
            
            if (!_controlsRendered && !isEndOfForm()) {
            	return navigateForwards();
            } else {
            	FormNavigationEntry navigationEntry = new FormNavigationEntry(
            			_currentBranch.getQualifiedName(),
            			_currentBlock.getName(), _firstElementOnPageIndex,
            			_lastElementOnPageIndex);
            	_navigationHistory.push(navigationEntry);
            }
        }
        
        return true;
    }

    /**
     * A read-only group is left at once. An editable group first asks for confirmation; the
     * cancelled listeners are called before cancelEdit and the return to the launch page.
     */
    public void cancelGroupEdit() {
        if(_groupRenderer!=null) {
            if(_groupRenderer.isReadOnly()){
                for(ItemGroupCancelledListener listener : itemGroupCancelledListeners) {
                    listener.onItemGroupCancelled();
                }
                FormItemGroup formItemGroup = _navigationHistory.getItemGroup();
                if(!_readOnly && formItemGroup.isAllowEdit())
                    formItemGroup.cancelEdit();
                returnToGroupLaunchPage();
            } else {
                ContextThemeWrapper ctw = new ContextThemeWrapper( _parentFragment.getActivity(), android.R.style.Theme_Holo_Dialog );
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

                alertDialogBuilder
                        .setMessage("Are you sure you wish to cancel the editing of this item?")
                        .setPositiveButton(R.string.dialog_yes_button_text,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel the edit of the current group
                                for(ItemGroupCancelledListener listener : itemGroupCancelledListeners) {
                                    listener.onItemGroupCancelled();
                                }
                                FormItemGroup formItemGroup = _navigationHistory.getItemGroup();
                                if(!_readOnly && formItemGroup.isAllowEdit())
                                    formItemGroup.cancelEdit();
                                returnToGroupLaunchPage();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no_button_text,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just restart
                                _groupRenderer.displayFirstPage();
                            }
                        })
                        .setCancelable(false);

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }
    }

    @Override
    public void gotoGroup(String elementId, final FormItemGroup itemGroup) {
        // Does nothing when the item group's parent item has no Group. Otherwise the element id
        // and the item group are stored in the history and saved through the host, and a save
        // failure is logged without stopping the edit.
        final Group group = itemGroup.getParentFormItem().getGroup();

        if(group != null) {
            _navigationHistory.setGroupElementId(elementId);
            _navigationHistory.setItemGroup(itemGroup);
            try {
                _host.saveFormNavigationHistory();
            } catch (FailedToStoreNavigationHistoryException e) {
                EventLog.logException(LogSeverity.Error, e);
            }

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Current controls are cleared on the main thread. The group setup then runs
                    // on a new thread, and renderFirstPageOfGroup posts the child rendering back
                    // to the main looper.
                    clearControls();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    renderFirstPageOfGroup(group, itemGroup);
                        }
                    }).start();
                }
            });
        }
    }

    @Override
    public void gotoChildBranch(String branchName) {
        // Ignored until a page has been laid out or when the current branch has no child with that
        // name. The new branch's pages are pushed on top of the current entries, which lets
        // returnToBranchLaunchPage pop back to this page later.
        if (hasRenderingStarted()) {
            Branch childBranch = _currentBranch.findBranch(branchName);
            if (childBranch != null){
                clearControls();
                renderFirstPageOfBranch(childBranch);
                updateNavigationButtons();
            }
        }
    }

    private void returnToGroupLaunchPage() {
        // Group pages go into the nested history, so the parent's current entry is still the page
        // that launched the group.
        FormNavigationEntry currentNavigationEntry = _navigationHistory.getCurrent();

        _groupRenderer.clearControls();
        _groupRenderer.clearDataContainer();
        _groupRenderer = null;
        // The group id, item group and nested history are cleared so that a later displayFirstPage
        // does not reopen the group.
        _navigationHistory.setGroupElementId(null);
        _navigationHistory.setItemGroup(null);
        _navigationHistory.setGroupNavigationHistory(null);


        Block block = _currentBranch.findBlock(currentNavigationEntry.getBlockName());
        moveToBlock(block, currentNavigationEntry.getFirstElementIndex());
        renderPage();
        updateNavigationButtons();
    }

    /**
     * The do-while pops at least once because the current entry is the finishing branch's last
     * page. It then pops every earlier entry of that branch. For example, with the history
     * trunk/A, child/B1, child/B2 it pops B2 and B1 and stops at trunk/A, whose block is then
     * found in the parent branch.
     */
    private void returnToBranchLaunchPage() {
        FormNavigationEntry currentNavigationEntry = _navigationHistory
                .getCurrent();

        // must do at least 1 time.
        do {
            _navigationHistory.pop();
            currentNavigationEntry = _navigationHistory.getCurrent();

        } while (currentNavigationEntry.getBranchName().equals(_currentBranch.getQualifiedName()));

        Branch branch = _currentBranch.getParent();
        Block block = branch.findBlock(currentNavigationEntry.getBlockName());

        _currentBranch = branch;
        moveToBlock(block, currentNavigationEntry.getFirstElementIndex());
    }

	/**
	 * The old block's listeners are removed first, so its events no longer change the buttons.
	 * unsubscribeFromControlValueChanges must run before _elementList is replaced, because it
	 * walks the old list with the old range. _currentBranch is always taken from the block.
	 * _lastElementOnPageIndex keeps its old value until the next layout.
	 */
	private void moveToBlock(Block block, int firstElementIndex) {
		if (_currentBlock != null) {
			_currentBlock.unregisterNextBlockChangedListener(this);
			_currentBlock.unregisterPreventNavigationBackChangedListener(this);
		}

		_currentBlock = block;
		_currentBranch = _currentBlock.getBranch();
        unsubscribeFromControlValueChanges();
		_elementList = _currentBlock.getElements();
		_currentBlock.registerNextBlockChangedListener(this);
		_currentBlock.registerPreventNavigationBackChangedListener(this);
		_firstElementOnPageIndex = firstElementIndex;
		_endOfBlock = false;
	}

    /**
     * Called by the current block when its next block changes, so the Next button text can change
     * without navigating.
     */
    public void onNextBlockChanged(String nextBlockName) {
        //update button
        setNextButtonText();
    }

    @Override
    public void onPreventNavigationBackChanged(boolean preventNavigationBack) {
        // Called by the current block when its prevent-navigation-back flag changes, so the
        // Previous button text is set again.
        setPreviousButtonText();
    }

	public void displayPreviousPage() {

        // Update the current control (either group or current page render)
        updateCurrentControl();

        // Check the group renderer's at the start of the group
        if (_groupRenderer != null ){
            // Going back from the group's first page leaves the group, exactly as cancelGroupEdit
            // does, including the confirmation for an editable group.
            if(_groupRenderer.isAtStartOfForm()) {

                if(_groupRenderer.isReadOnly()) {

                    for(ItemGroupCancelledListener listener : itemGroupCancelledListeners) {
                        listener.onItemGroupCancelled();
                    }

                    FormItemGroup formItemGroup = _navigationHistory.getItemGroup();

                    if(!_readOnly && formItemGroup.isAllowEdit())
                        formItemGroup.cancelEdit();

                    returnToGroupLaunchPage();

                } else {

                    ContextThemeWrapper ctw = new ContextThemeWrapper( _parentFragment.getActivity(), android.R.style.Theme_Holo_Dialog );
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

                    alertDialogBuilder
                            .setMessage("Are you sure you wish to cancel the editing of this item?")
                            .setPositiveButton(R.string.dialog_yes_button_text,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Cancel the editting of the group (moving to main form)
                                    for(ItemGroupCancelledListener listener : itemGroupCancelledListeners) {
                                        listener.onItemGroupCancelled();
                                    }

                                    FormItemGroup formItemGroup = _navigationHistory.getItemGroup();

                                    if(!_readOnly && formItemGroup.isAllowEdit())
                                        formItemGroup.cancelEdit();

                                    returnToGroupLaunchPage();
                                }
                            })
                            .setNegativeButton(R.string.dialog_no_button_text,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // if this button is clicked, just restart the group
                                    _groupRenderer.displayFirstPage();
                                }
                            })
                            .setCancelable(false);

                    // create alert dialog
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                }
            } else {
                _groupRenderer.displayPreviousPage();
            }
        } else {
            // Clears controls, pop the current entry form navigation history
            clearControls();
            // Popping the current page makes the previous page the current entry. When it is in
            // the same block, only the first index changes, after dropping the value listeners of
            // the old range. When it names another block, moveToBlock switches to it. When it
            // names another branch, the entry belongs to the parent, because the child branch's
            // first page was just popped.
            _navigationHistory.pop();

            // Load new navigationEntry (assume the previous entry to the current)

            FormNavigationEntry navigationEntry = _navigationHistory.getCurrent();

            // Check if the branch perhaps has changed (i.e. a child branch etc has finished
            if (_currentBranch.getQualifiedName().equals(navigationEntry.getBranchName())) {
                // Same branch
                if (_currentBlock.getName().equals(navigationEntry.getBlockName())) {
                    unsubscribeFromControlValueChanges();
                    _firstElementOnPageIndex = navigationEntry
                            .getFirstElementIndex();
                } else {
                    Block block = _currentBranch.findBlock(navigationEntry
                            .getBlockName());
                    moveToBlock(block, navigationEntry.getFirstElementIndex());
                }
            } else {
                Branch branch = _currentBranch.getParent();
                Block block = branch.findBlock(navigationEntry.getBlockName());

                _currentBranch = branch;
                moveToBlock(block, navigationEntry.getFirstElementIndex());
            }

            // re-render page
            renderPage();
            updateNavigationButtons();
        }

	}

	/**
	 * Writes the focused element's control value back into its item. It returns early before the
	 * first render, in read-only mode, or when the page has no controls, and does nothing when no
	 * element on the page has focus.
	 */
	public void updateCurrentControl() {
		// If not rendering don't bother
		if (!hasRenderingStarted()) {
			return;
		}

		// Dont bother if running in readonly mode
		if (_readOnly) {
			return;
		}

        //Dont bother if there are no controls rendered.
        if (!_controlsRendered) {
            return;
        }

        IValuedFormElement currentFormElement = (IValuedFormElement) getCurrentElement();
        if (currentFormElement != null) {
            // call the save value function to persist the value on the control to the item
            currentFormElement.saveValue();
        }

	}

	/**
	 * After rendering has started, the same page is rebuilt from its saved range, since hide only
	 * removed the controls; otherwise the first page is shown.
	 */
	public void show() {
		if (hasRenderingStarted()) {
			reLayoutCurrentPage();
            updateNavigationButtons();
		} else {
			displayFirstPage();
		}
	}

	public void hide() {
		clearControls();
	}

	/**
	 * True once a layout has set the last index to 0 or more; clearing the controls does not reset
	 * it.
	 */
	private boolean hasRenderingStarted() {
		return (_lastElementOnPageIndex >= 0);
	}

	@Override
	public void onFormItemValueChanged(final FormItem source, Object newValue) {
        Activity row = _parentFragment.getActivity();
        if(row != null) {
            row.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        validateIndividualControl(source);
                    } catch (FormValidationException e) {

                    }
                }
            });
        }
	}

	/**
	 * Controls are created hidden and added to the panel; showControls makes them visible. A break
	 * element is counted in the page it ends, and a Hidden element creates no control and does not
	 * break the page. For example, with the elements text0, text1, PageBreak2, text3 and a start
	 * of 0, controls are made for 0 and 1, the scan stops after 2, and the page is 0..2 with
	 * _endOfBlock false. The next page starts at 3, creates control 3, runs out of elements with
	 * NoBreak and sets _endOfBlock true.
	 */
	private void layoutControls() {
		BreakType breakType = BreakType.NoBreak;
		int visitedElementsCount = _firstElementOnPageIndex;
		int controlCount = 0;

		_endOfBlock = false;
		
		for (int column = 0; column < _numColumns && !_endOfBlock && breakType != BreakType.PageBreak; column++)
		{
			breakType = BreakType.NoBreak;
			while ((visitedElementsCount < _elementList.size())
					&& (breakType == BreakType.NoBreak)) {
				if (!(_elementList.get(visitedElementsCount) instanceof ILayoutControlElement)) {
					IFormControl control = createControl(_elementList.get(visitedElementsCount).getControlType());
					_elementList.get(visitedElementsCount).setControl(control, _fontSize);
					if (_readOnly) {
						control.setReadOnly(true);
					}
					controlCount++;
				} else {
					ILayoutControlElement layoutControlElement = (ILayoutControlElement) _elementList.get(visitedElementsCount);
					if (layoutControlElement.getLayoutType() == LayoutControlType.PageBreak) {
						breakType = BreakType.PageBreak;
					} else if (layoutControlElement.getLayoutType() == LayoutControlType.ColumnBreak) {
						breakType = BreakType.ColumnBreak;
					} else if (layoutControlElement.getLayoutType() == LayoutControlType.Hidden) {
						breakType = BreakType.NoBreak;
					}
				}
				visitedElementsCount++;
			}
			if (breakType == BreakType.NoBreak) {
				_endOfBlock = true;
			}
		}
		
		_lastElementOnPageIndex = visitedElementsCount - 1;
		// A page made only of break or hidden elements counts as not rendered. Callers skip it,
		// except where it ends the form or is a branch's only page; there it is still pushed.
		_controlsRendered = (controlCount > 0);
	}

    private void clearControl(IFormElement element) {
        // The control is read before element.clearControl so it can still be removed from the
        // panel afterwards.
        IFormControl control = element.getControl();
        element.clearControl();
        if (control != null) {
            _layoutPanel.removeControl(control);
        }
    }

	/**
	 * Each control class needs a constructor that takes a Fragment. Every reflection failure is
	 * rethrown as a RuntimeException, which stops rendering. Controls that implement
	 * IRendererAwareControl are given this renderer.
	 */
	private IFormControl createControl(Class<?> controlType) {
        try {
            Constructor<?> controlConstructor = controlType.getDeclaredConstructor(Fragment.class);
            IFormControl control = (IFormControl)controlConstructor.newInstance(_parentFragment);
            control.initialise();
            control.hide();
            _layoutPanel.addControl(control);

            if(control instanceof IRendererAwareControl) {
                IRendererAwareControl rendererAwareControl = (IRendererAwareControl) control;
                rendererAwareControl.setRenderer(this);
            }

            return control;

		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
            throw new RuntimeException(e);
		}
	}

	private void reLayoutCurrentPage() {
		clearControls();
		renderPage();
		updateNavigationButtons();
	}

	private void renderPage() {
		// Value listeners are registered over the whole page range even when no controls were
		// made, so the matching unsubscribe calls always see a subscribed range.
		layoutControls();
		if (_controlsRendered) {
			showControls();
		}
        subscribeToControlValueChanges();
	}


    /**
     * Runs on the executor thread from displayFirstPage and scans the whole current block, not
     * just the page. It handles only the first group element whose id matches. The group is
     * rebuilt from the saved XML when there is any, stored in the history, and passed to the
     * element's control.
     */
    private void renderRetainedGroup() {
		for(IFormElement element : this._elementList) {
		   if(element instanceof IGroupElement) {
			   IGroupElement groupElement = (IGroupElement)element;
			   if(groupElement.getId().equals(_navigationHistory.getGroupElementId().toString())) {
                  FormItem item = groupElement.getItem();
                  FormItemGroup group = new FormItemGroup((IGroupFormItem)item, false);
                  Element itemGroupElem = _navigationHistory.getItemGroupElement();
                  if(itemGroupElem != null) {
                      group.loadFromXml(itemGroupElem);
                  }
                  _navigationHistory.setItemGroup(group);
			      IGroupControl groupControl = (IGroupControl)element.getControl();
			      groupControl.loadRetainedGroup(group);
                  return;
               }
           }
        }
    }

    private void clearControls() {
        // Synchronized on the renderer because clearControls is reached from UI callbacks, posted
        // runnables and child renderers. It does nothing when no controls are rendered, and it
        // leaves the page indexes unchanged.
        synchronized (this) {
            if (_controlsRendered) {
                for (int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
                    _elementList.get(i).hide();
                    clearControl(_elementList.get(i));
                }
                _controlsRendered = false;
            }
        }
    }

    /**
     * Only a child renderer has a Group as its container, so only group data is cleared here.
     */
    private void clearDataContainer() {
        if(_container instanceof Group) {
            ((Group)_container).clearFormDataContainer();
        }
    }

	/**
	 * Every element in the page range is shown, and the first one that can receive focus gets it.
	 */
	private void showControls() {
		boolean focusSet = false;
		for (int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
			_elementList.get(i).show();
			if(!focusSet && _elementList.get(i).canReceiveFocus()) {
				focusSet = true;
				_elementList.get(i).focus();
			}
		}
	}

	/**
	 * Returns the focused element within the page range, or null when none is focused.
	 */
	private IFormElement getCurrentElement() {
		for (int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
			if (_elementList.get(i).isFocused()) {
				return _elementList.get(i);
			}
		}
		return null;
	}

    /**
     * The null check covers calls made before any block has been entered. This method and
     * unsubscribeFromControlValueChanges use the same range, so unsubscribing has to happen before
     * that range changes.
     */
    private void subscribeToControlValueChanges() {
        if(_elementList == null) {
            return;	
        }
        for(int i = _firstElementOnPageIndex; i<= _lastElementOnPageIndex; i++) {
            if(_elementList.get(i) instanceof IFormElementWithFormItem) {
                final IFormElementWithFormItem formElement = (IFormElementWithFormItem)_elementList.get(i);
                FormItem item = formElement.getItem();
                if(item instanceof ValuedFormItem) {
                    ValuedFormItem valuedItem = (ValuedFormItem)item;
                    valuedItem.registerFormItemValueChangedListener(this);
                }
            }
        }
    }

    private void unsubscribeFromControlValueChanges() {
        if(_elementList == null) {
			return;
    	}
    	for(int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
    		if(_elementList.get(i) instanceof IFormElementWithFormItem) {
    			IFormElementWithFormItem formElement = (IFormElementWithFormItem)_elementList.get(i);
    			FormItem item = formElement.getItem();
    			if(item instanceof ValuedFormItem) {
    				ValuedFormItem valuedItem = (ValuedFormItem)item;
    				valuedItem.unregisterFormItemValueChangedListener(this);
    			}
    		}
    	}
    }

    /**
     * Every page element bound to the changed item is validated into a fresh error list.
     */
    private void validateIndividualControl(FormItem source) {
        List<FormElementValidationError> errors;
        if(_elementList == null)
            return;
        for(int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
            if(_elementList.get(i) instanceof IFormElementWithFormItem){
                errors = new ArrayList<FormElementValidationError>();
                IFormElementWithFormItem formElement = (IFormElementWithFormItem)_elementList.get(i);
                if (formElement.getItem() == source){
                    if(formElement instanceof IValuedFormElement) {
                        IValuedFormElement valuedFormElement = (IValuedFormElement)formElement;
                        valuedFormElement.validate(errors);
                    }
                }
            }
        }
	}

	/**
	 * The focused control is saved first so that its latest value is validated. Errors from all
	 * valued elements are collected, and one FormValidationException is thrown if there are any.
	 */
	private void validateControls() {
		updateCurrentControl();

		List<FormElementValidationError> errors = new ArrayList<FormElementValidationError>();
		for (int i = _firstElementOnPageIndex; i <= _lastElementOnPageIndex; i++) {
			if (_elementList.get(i) instanceof IValuedFormElement) {
				IValuedFormElement valuedElement = (IValuedFormElement) _elementList
						.get(i);
				valuedElement.validate(errors);
			}
		}

		if (errors.size() > 0) {
			throw new FormValidationException(errors);
		}
	}

	private void updateNavigationButtons() {
		// Set the text for the next button
		setNextButtonText();
        setPreviousButtonText();
	}

    /**
     * A child renderer at its first page shows a group hint, with a separate hint for a read-only
     * group whose first page is also its last. Otherwise the hint is StartOfForm at the start of
     * the history or when the block prevents going back, and Navigate in all other cases.
     */
    private void setPreviousButtonText() {
		//Text for the Previous button
		
		if (isStartOfGroup()) {
			if (isEndOfGroup() && _readOnly) {
				_host.setPreviousButtonText(PreviousButtonTextHint.StartAndEndOfReadOnlyGroup);
			} else {
				_host.setPreviousButtonText(PreviousButtonTextHint.StartOfGroup);
			}
		} else {
			if (_navigationHistory.isAtStart() || _currentBlock.getPreventNavigationBack()) {
				_host.setPreviousButtonText(PreviousButtonTextHint.StartOfForm);
			} else {
				_host.setPreviousButtonText(PreviousButtonTextHint.Navigate);
			}
		}
	}

	/**
	 * The end of a group takes priority over the end of the form, which takes priority over the
	 * end of a branch; a read-only form gets its own end hint.
	 */
	private void setNextButtonText() {

		if (isEndOfGroup()) {
			_host.setNextButtonText(NextButtonTextHint.EndOfGroup);
		} else {
			if (isEndOfForm()) {
				if (_readOnly) {
					_host.setNextButtonText(NextButtonTextHint.EndOfReadOnlyForm);
				} else {
					_host.setNextButtonText(NextButtonTextHint.EndOfForm);
				}
			} else if (isEndOfBranch()) {
				_host.setNextButtonText(NextButtonTextHint.EndOfBranch);
			} else {
				_host.setNextButtonText(NextButtonTextHint.Navigate);
			}
		}
	}

	/**
	 * A branch ends only when the page has reached the end of its block and that block's next
	 * block name is the "[End]" marker.
	 */
	private boolean isEndOfBranch() {
		if (_endOfBlock) {
			return _currentBlock.getNextBlockName().equals("[End]");
		} else {
			return false;
		}
	}

	/**
	 * The end of the form is the end of a branch that is the trunk; on a child renderer that
	 * branch is the group's own trunk.
	 */
	private boolean isEndOfForm() {
		return isEndOfBranch() && _currentBranch.isTrunk();
	}

	private boolean isAtStartOfForm() {
		return _navigationHistory.isAtStart();
	}

	private boolean isStartOfGroup() {
		return (_parentRenderer != null && isAtStartOfForm());
	}

	private boolean isEndOfGroup() {
		return (_parentRenderer != null && isEndOfForm());
	}

    /**
     * Value listeners are removed before the controls are cleared, and the block listeners are
     * removed last, while the page range is still valid.
     */
    protected void dispose(boolean disposing) {
        if (disposing) {
            unsubscribeFromControlValueChanges();

            clearControls();

            if (_currentBlock != null) {
                _currentBlock.unregisterNextBlockChangedListener(this);
                _currentBlock.unregisterPreventNavigationBackChangedListener(this);
            }

            _disposed = true;
        }
    }

    /**
     * Repeated calls do nothing once the first call has set _disposed.
     */
    public void dispose() {
        if (!_disposed) {
            dispose(true);
        }
    }

    public boolean isInGroup() {
        return _groupRenderer != null;
    }

	@Override
	public void addItemGroupCompleteListener(ItemGroupCompleteListener listener) {
		itemGroupCompleteListeners.add(listener);
	}

	@Override
	public void removeItemGroupCompleteListener(ItemGroupCompleteListener listener) {
		itemGroupCompleteListeners.remove(listener);
	}

	@Override
	public void addItemGroupCancelledListener(ItemGroupCancelledListener listener) {
		itemGroupCancelledListeners.add(listener);
	}

	@Override
	public void removeItemGroupCancelledListener(ItemGroupCancelledListener listener) {
		itemGroupCancelledListeners.remove(listener);
	}

    /**
     * Searches every element of the current block that has a control, not only those on the page,
     * then asks the group renderer if there is one. Returns null when nothing matches. The field
     * is copied to a local variable, so the null check and the call use the same renderer.
     */
    public IFormControlWithActivityResult getFormControlWithActivityResultByElementById(String elementId) {
        for(IFormElement element : _elementList) {
            if(element.getControl() instanceof  IFormControlWithActivityResult) {
                IFormControlWithActivityResult control = (IFormControlWithActivityResult)element.getControl();
                if(elementId.equals(control.getElementId()))
                    return control;
            }
        }

        FormRenderer groupRenderer = _groupRenderer;
        if(groupRenderer != null) {
            return groupRenderer.getFormControlWithActivityResultByElementById(elementId);
        }

        return null;
    }

}
