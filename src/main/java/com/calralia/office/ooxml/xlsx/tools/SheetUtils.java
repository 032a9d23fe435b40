package com.calralia.office.ooxml.xlsx.tools;

import com.calralia.office.ooxml.tools.Commons;
import com.calralia.office.ooxml.xlsx.XlsxOperationDocument;

import java.util.Iterator;
import java.util.List;

import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.docx4j.openpackaging.parts.SpreadsheetML.WorkbookPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xlsx4j.jaxb.Context;
import org.xlsx4j.sml.BookViews;
import org.xlsx4j.sml.CTBookView;
import org.xlsx4j.sml.CTColor;
import org.xlsx4j.sml.CTPane;
import org.xlsx4j.sml.CTSelection;
import org.xlsx4j.sml.CTSheetFormatPr;
import org.xlsx4j.sml.CTSheetProtection;
import org.xlsx4j.sml.STPane;
import org.xlsx4j.sml.STPaneState;
import org.xlsx4j.sml.STSheetState;
import org.xlsx4j.sml.Sheet;
import org.xlsx4j.sml.SheetView;
import org.xlsx4j.sml.SheetViews;
import org.xlsx4j.sml.SmlUtils;
import org.xlsx4j.sml.SmlUtils.CellRef;
import org.xlsx4j.sml.SmlUtils.CellRefRange;
import org.xlsx4j.sml.Workbook;
import org.xlsx4j.sml.Worksheet;

public class SheetUtils {

	/**
	 * Returns the JAXB-Model sheet for the given sheet-index
	 * @param spreadsheetMLPackage
	 * @param index
	 * @return the sheet model.
	 */
	public static Sheet getSheet(SpreadsheetMLPackage spreadsheetMLPackage, int index)
	{
		WorkbookPart			workbookPart = spreadsheetMLPackage.getWorkbookPart();
		Workbook				workbook = workbookPart.getJaxbElement();

		// An index outside the sheet list throws IndexOutOfBoundsException.
		return workbook.getSheets().getSheet().get(index);
	}

	/**
	 * Apply all attributes of the given JSON object to the sheet and worksheet, properties represented by
	 * json attributes.
	 *
	 * @param workbook
	 *  The workbook containing the sheet to apply the attributes to.
	 *
	 * @param sheetIdx
	 *  The index of the sheet to apply the attributes to.
	 *
	 * @param worksheet
	 *  A worksheet element of the sheet the attributes are applied to.
	 *
	 * @param sheetProperties
	 * 	A JSON object containing attribute values for the sheet and worksheet attributes.
	 *
	 * @throws
	 *  JSONException if the operation contains invalid attribute values or cannot be applied.
	 */
	public static void applySheetProperties(Workbook workbook, int sheetIdx, Worksheet worksheet, JSONObject sheetProperties) throws JSONException {

		if (sheetProperties==null)
			return;

		List<Sheet> sheetList = workbook.getSheets().getSheet();
		Sheet sheet = sheetList.get(sheetIdx);
		
		final Object locked = sheetProperties.opt("locked");
        final Object zoom = sheetProperties.opt("zoom");
        final Object showGrid = sheetProperties.opt("showGrid");


		// --- model attributes
		boolean visible = sheetProperties.optBoolean("visible", true);
		// The state is set only when "visible" is given. Properties without "visible" leave it
		// unchanged.
		if (sheetProperties.has("visible"))
			sheet.setState(visible ? STSheetState.VISIBLE : STSheetState.HIDDEN);

		// --- worksheet attributes
		if (locked != null) {
		    CTSheetProtection sheetProtection = worksheet.getSheetProtection();

		    if(locked instanceof Boolean) {
		        if(null==sheetProtection) {
		            sheetProtection = Context.getsmlObjectFactory().createCTSheetProtection();
		            worksheet.setSheetProtection(sheetProtection);
		        }
		        sheetProtection.setSheet((Boolean)locked);
		    } else {
		        // A non-Boolean "locked" only clears the sheet flag. The protection element itself
		        // stays in place.
		        if(null!=sheetProtection) {
		            sheetProtection.setSheet(null);
		        }
		    }
		}

		//get the existent or create a new SheetView/Pane
		SheetView sheetView = getOrCreateSheetView(worksheet);

		if (zoom != null) {
			// This turns the zoom factor into a rounded percentage. For example, 1.25 gives 125.5
			// and is truncated to 125. A value that is not a number removes the zoom scale.
			sheetView.setZoomScale(zoom instanceof Number ? Long.valueOf((long)(0.5+100.0 * ((Number)zoom).doubleValue())) : null);
		}

		if (showGrid != null) {
		    sheetView.setShowGridLines((showGrid instanceof Boolean) ? (Boolean)showGrid : null);
		}

		Object scrollLeft = sheetProperties.opt("scrollLeft");
		Object scrollTop = sheetProperties.opt("scrollTop");

		if(scrollLeft!=null || scrollTop!=null) {
		    // If the view has no top-left cell yet, scrolling starts from A1. Only the coordinate
		    // that was given is replaced; the other one is kept.
		    CellRef topLeft = SmlUtils.createCellRef(sheetView.getTopLeftCell());
		    if(topLeft==null) {
                topLeft = new CellRef(0, 0);
            }

	        if(scrollLeft!=null) {
	            // A scroll value that is not a number resets that coordinate to 0.
	            topLeft.setColumn((scrollLeft instanceof Number ? ((Number)scrollLeft).intValue() : 0));
	        }
	        if(scrollTop!=null) {
	            topLeft.setRow((scrollTop instanceof Number ? ((Number)scrollTop).intValue() : 0));
	        }

	        // A scroll position of A1 is stored as no top-left cell at all. This matches
	        // createWorksheetProperties, which writes scroll values only when they are greater
	        // than zero.
	        if(topLeft.getColumn()==0 && topLeft.getRow()==0) {
	            sheetView.setTopLeftCell(null);
	        } else {
	            sheetView.setTopLeftCell(SmlUtils.getCellRef(topLeft));
	        }
		}

		CTPane pane = sheetView.getPane();
		Object splitMode = sheetProperties.opt("splitMode");
		Object splitWidth = sheetProperties.opt("splitWidth");
		Object splitHeight = sheetProperties.opt("splitHeight");

		if(splitMode!=null || splitWidth!=null || splitHeight!=null) {
        	if(null == pane)
        		pane = getOrCreatePane(worksheet);

            // A splitMode that is not a string becomes SPLIT. An unknown string leaves the current
            // state unchanged.
            if(splitMode!=null) {
                if(splitMode instanceof String) {
                    if(((String)splitMode).equals("split"))
                    	pane.setState(STPaneState.SPLIT);
                    else if(((String)splitMode).equals("frozen"))
                    	pane.setState(STPaneState.FROZEN);
                    else if(((String)splitMode).equals("frozenSplit"))
                    	pane.setState(STPaneState.FROZEN_SPLIT);
                }
                else
                	pane.setState(STPaneState.SPLIT);
            }

            if(splitWidth!=null) {
                if(splitWidth instanceof Number) {
                    double width = ((Number)splitWidth).doubleValue();
                    if(width == 0.0)
                    	pane.setXSplit(null);
                    else if(pane.getState() == STPaneState.SPLIT) {
                        // In split mode the width arrives in 1/100 mm and is stored in twentieths
                        // of a point (1440 per inch, 2540 hundredths of a mm per inch). For
                        // example, 2540 becomes 1440. In the other modes the number is stored
                        // unconverted.
                        width *= 1440.0;
                        width /= 2540.0;
                        pane.setXSplit(width);
                    }
                    else
                    	pane.setXSplit(width);
                }
                else
                	pane.setXSplit(null);
            }
            if(splitHeight!=null) {
                if(splitHeight instanceof Number) {
                    double height = ((Number)splitHeight).doubleValue();
                    if(height == 0.0)
                    	pane.setYSplit(null);
                    else if(pane.getState() == STPaneState.SPLIT) {
                        // This is the same 1/100 mm to twentieths-of-a-point conversion as for the
                        // width. For example, 5080 becomes 2880.
                        height *= 1440.0;
                        height /= 2540.0;
                        pane.setYSplit(height);
                    }
                    else
                    	pane.setYSplit(height);
                }
                else
                	pane.setYSplit(null);
            }
		}

        // Remove selection in all non-existing panes
        if((pane==null) || (pane.getXSplit()==0.0)) {
            removeSelection(sheetView, STPane.TOP_RIGHT);
            removeSelection(sheetView, STPane.BOTTOM_RIGHT);
        }
        if((pane==null) || (pane.getYSplit()==0.0)) {
            removeSelection(sheetView, STPane.BOTTOM_LEFT);
            removeSelection(sheetView, STPane.BOTTOM_RIGHT);
        }

        // A pane is kept only while at least one split is non-zero. Otherwise it is dropped, and
        // later selection handling falls back to TOP_LEFT.
        boolean hasPane = (pane != null) && ((pane.getXSplit()!=0.0) || (pane.getYSplit()!=0.0));
        if(!hasPane) {
        	sheetView.setPane(null);
        } else {
            STPane activePane = pane.getActivePane();
            Object aPane = sheetProperties.opt("activePane");
            if(aPane!=null) {
                // An activePane that is present but not one of the four known names falls back to
                // TOP_LEFT.
                activePane = STPane.TOP_LEFT; // the default
                if(aPane instanceof String) {
                    if(((String)aPane).equals("topLeft")) {
                        activePane = STPane.TOP_LEFT;
                    } else if(((String)aPane).equals("topRight")) {
                        activePane = STPane.TOP_RIGHT;
                    } else if(((String)aPane).equals("bottomRight")) {
                        activePane = STPane.BOTTOM_RIGHT;
                    } else if(((String)aPane).equals("bottomLeft")) {
                        activePane = STPane.BOTTOM_LEFT;
                    }
                }
                pane.setActivePane(activePane);
            }

            Object scrollRight = sheetProperties.opt("scrollRight");
            Object scrollBottom = sheetProperties.opt("scrollBottom");

            if(scrollRight!=null || scrollBottom!=null) {
                // The same scroll rules as for the sheet view apply here, but to the second pane's
                // top-left cell.
                CellRef paneTopLeft = SmlUtils.createCellRef(pane.getTopLeftCell());
                if(paneTopLeft==null) {
                    paneTopLeft = new CellRef(0, 0);
                }

                if(scrollRight!=null) {
                    paneTopLeft.setColumn((scrollRight instanceof Number ? ((Number)scrollRight).intValue() : 0));
                }
                if(scrollBottom!=null) {
                    paneTopLeft.setRow((scrollBottom instanceof Number ? ((Number)scrollBottom).intValue() : 0));
                }

                if(paneTopLeft.getColumn()==0 && paneTopLeft.getRow()==0) {
                    pane.setTopLeftCell(null);
                } else {
                    pane.setTopLeftCell(SmlUtils.getCellRef(paneTopLeft));
                }
            }

        }

        Object selectedRanges = sheetProperties.opt("selectedRanges");
        Object activeIndex = sheetProperties.opt("activeIndex");
        Object activeCell = sheetProperties.opt("activeCell");

        if(selectedRanges!=null || activeIndex!=null || activeCell!=null) {

            // This runs after the pane was resolved or dropped, so the selection found or created
            // belongs to the pane active at this point, or to TOP_LEFT when no pane is left.
            CTSelection sel = getSelection(sheetView, true);
            if(activeCell!=null) {
                if(activeCell instanceof JSONArray) {
                    CellRef cellRef = new CellRef(((JSONArray)activeCell).getInt(0), ((JSONArray)activeCell).getInt(1));
                    sel.setActiveCell(SmlUtils.getCellRef(cellRef));
                }
                else {
                	sel.setActiveCell(null);
                }
            }
            if(selectedRanges!=null) {
                if(selectedRanges instanceof JSONArray) {
                	List<String> sqref = sel.getSqref();

                    sqref.clear();

                    for(int i=0; i<((JSONArray)selectedRanges).length(); i++) {
                        JSONObject range = ((JSONArray)selectedRanges).getJSONObject(i);
                        JSONArray start = range.getJSONArray("start");
                        JSONArray end = range.getJSONArray("end");

                        CellRefRange cellRefRange = new CellRefRange(new CellRef(start.getInt(0), start.getInt(1)), new CellRef(end.getInt(0), end.getInt(1)));
                        sqref.add(SmlUtils.getCellRefRange(cellRefRange));
                    }
                }
                else {
                	sel.getSqref().clear();
                }
            }
            if(activeIndex!=null) {
                if(activeIndex instanceof Number) {
                	sel.setActiveCellId(((Number)activeIndex).longValue());
                }
                else {
                	sel.setActiveCellId(null);
                }
            }

            // From here on the selection is normalized. The active cell falls back to A1, an empty
            // range list gets the active cell as its only range, and the active cell must lie
            // inside the range at activeCellId.
            if(sel.getActiveCell()==null) {
                sel.setActiveCell("A1");
            }
            CellRef activeCellRef = SmlUtils.createCellRef(sel.getActiveCell());
            List<String> sqref = sel.getSqref();
            if(sqref.isEmpty()) {
                sqref.add(SmlUtils.getCellRef(activeCellRef));
                sel.setActiveCellId(null);
            } else {
                long idx = sel.getActiveCellId();

                boolean activeCellIsPartOfSelection = false;

                if(idx>=0 && idx<sqref.size()) {
                    CellRefRange cellRefRange = SmlUtils.createCellRefRange(sqref.get((int)idx));
                    activeCellIsPartOfSelection = cellRefRange.isInside(activeCellRef.getColumn(), activeCellRef.getRow());
                }

                // If activeCellId is out of range or its range does not contain the active cell,
                // the whole selection collapses to the active cell. For example, ranges B2:C3 with
                // active cell E5 become just E5.
                if(!activeCellIsPartOfSelection) {
                    // Active element is not part of the selection.
                    // remove CellId, delete old selection and use new one
                    sel.setActiveCellId(null);
                    sqref.clear();
                    sqref.add(SmlUtils.getCellRef(activeCellRef));
                }
            }
        }
	}

    /***
     * If available get the selection object of the sheet view for its active pane, otherwise if forceCreate is true the selection is created and added to the sheet view
     *
     * @param sheetView the sheet view containing the selections
     * @param forceCreate otherwise null is returned if an object for the active pane cannot be found
     * @return the selection of the active pane, or null
     */
    private static CTSelection getSelection(SheetView sheetView, boolean forceCreate) {
    	STPane activePane = STPane.TOP_LEFT;

    	// Without a pane the selection of the TOP_LEFT pane is used.
    	if(null != sheetView.getPane())
    		activePane = sheetView.getPane().getActivePane();

    	List<CTSelection> selectionList = sheetView.getSelection();

    	for(CTSelection selection : selectionList) {
    		if(selection.getPane() == activePane)
    			return selection;
    	}

    	if(forceCreate) {
    		CTSelection selection = Context.getsmlObjectFactory().createCTSelection();
    		selection.setPane(activePane);
    		selectionList.add(selection);
    		return selection;
    	}
    	return null;
    }

    /***
     *  remove the CTSelection object with pane equal to paneToBeRemoved within the selections of the sheet view, if available
     *
     * @param sheetView the sheet view containing the selections
     * @param paneToBeRemoved the STPane reference
     */
    private static void removeSelection(SheetView sheetView, STPane paneToBeRemoved) {

    	Iterator<CTSelection> selectionIter = sheetView.getSelection().iterator();
    	while(selectionIter.hasNext())
    	{
    		CTSelection selection = selectionIter.next();
    		// Only the first selection for the pane is removed; any further duplicates stay.
    		if(selection.getPane().equals(paneToBeRemoved)) {
    			selectionIter.remove();
    			return;
    		}
    	}
    }


	/**
	 * Return the SheetView element for the first sheet view in the worksheet,
	 * and create a sheet view on demand.
	 *
	 * @param worksheet
	 * 	The worksheet element the return the model sheet view for.
	 *
	 * @return
	 * 	The first sheet view element existing already, or a newly created,
	 * 	empty sheet view element.
	 */
	private static SheetView getOrCreateSheetView(Worksheet worksheet) {
		SheetViews		sheetViews = worksheet.getSheetViews();
		if(null == sheetViews) {
        	sheetViews = Context.getsmlObjectFactory().createSheetViews();
        	worksheet.setSheetViews(sheetViews);
        }

		List<SheetView>	sheetViewList = sheetViews.getSheetView();
		if(sheetViewList.isEmpty())
			sheetViewList.add(Context.getsmlObjectFactory().createSheetView());

		// Only the first sheet view is read or changed; any further views are left alone.
		return sheetViewList.get(0);
	}

	private static CTPane getOrCreatePane(Worksheet worksheet) {
		// This is the same first sheet view that applySheetProperties edits, so the new pane is
		// attached to that view.
		SheetView sheetView = getOrCreateSheetView(worksheet);
		CTPane pane = sheetView.getPane();
		if(null == pane) {
			pane = Context.getsmlObjectFactory().createCTPane();
			sheetView.setPane(pane);
		}
		return pane;
	}

	/**
	 * Makes every book view point at visible sheets. Both the active tab and the first shown tab
	 * are moved to the first visible sheet when they are out of range or hidden. A workbook with
	 * no book view gets one.
	 */
	public static void updateBookView(Workbook workbook) {

		List<Sheet> sheetList = workbook.getSheets().getSheet();

		Long firstVisible = null;
		for (int i=0; i<sheetList.size(); i++) {
			Sheet sh = sheetList.get(i);

            // Get index to the first visible sheet
			if(firstVisible==null && sh.getState() == STSheetState.VISIBLE) {
			    firstVisible = Long.valueOf(i);
			}
		}

		// With every sheet hidden, index 0 is used even though that sheet is hidden.
		if(null == firstVisible) {
		    // no visible sheet found, fall back to the sheet with index 0
		    firstVisible = Long.valueOf(0);
        }

		BookViews bookViews = workbook.getBookViews();
		if(null == bookViews) {
			bookViews = Context.getsmlObjectFactory().createBookViews();
			workbook.setBookViews(bookViews);
		}

		List<CTBookView> workbookViewList = bookViews.getWorkbookView();

		if(workbookViewList.isEmpty()) {
			// insert a new book view
			CTBookView bookView = Context.getsmlObjectFactory().createCTBookView();
			workbookViewList.add(bookView);
		}

	    for(CTBookView bookView : workbookViewList) {

            // The long attributes are narrowed to int before the range check.
            int activeTab = (int)bookView.getActiveTab();
            int firstSheet = (int)bookView.getFirstSheet();

            // Check if the active tab is invisible now (due to hidden sheet)
            if(activeTab<0 || activeTab>=sheetList.size() || sheetList.get(activeTab).getState() != STSheetState.VISIBLE) {
                bookView.setActiveTab(firstVisible);
            }
            // Check if the first tab is invisible now (due to hidden sheet)
            if(firstSheet<0 || firstSheet>=sheetList.size() || sheetList.get(firstSheet).getState() != STSheetState.VISIBLE) {
                bookView.setFirstSheet(firstVisible);
            }
	    }
	}

	/**
	 * Creates the attribute values of a sheet.
	 *
	 * @param sheet
	 *  The model sheet to retrieve the attributes of.
	 *
	 * @return
	 *  A JSON object with the attribute values, or null if the sheet is visible.
	 *
	 * @throws
	 *  JSONException if an error occurs.
	 */
	public static JSONObject createSheetProperties(Sheet sheet) throws JSONException {

		// Only return an object if something must be handled other than default.
		// The property 'visible' is only present if the sheet is hidden
		if (sheet.getState() == STSheetState.VISIBLE)
			return null;

		JSONObject jsonSheetProperties = new JSONObject();

		jsonSheetProperties.put("visible", false);

		return jsonSheetProperties;
	}

	public static JSONObject createWorksheetProperties(Sheet sheet, Worksheet worksheet) throws JSONException {

		JSONObject attrs = createSheetProperties(sheet);
		// no properties are returned for visible sheets
		if (attrs == null) {
		    attrs = new JSONObject();
		}

		CTSheetProtection sheetProtection = worksheet.getSheetProtection();
		if((null!=sheetProtection) && sheetProtection.isSheet()) {
		    attrs.put("locked", true);
		}

		SheetViews sheetViews = worksheet.getSheetViews();

		if (null != sheetViews) {
			List<SheetView>	sheetViewList = sheetViews.getSheetView();

			if (!sheetViewList.isEmpty()) {
				SheetView sheetView = sheetViewList.get(0);
				CTPane pane = sheetView.getPane();

				// The zoom is always written as a factor. For example, a zoom scale of 125 gives
				// 1.25.
				double zoomScale = sheetView.getZoomScale() / 100.0;

				attrs.put("zoom", zoomScale);

        		// grid lines
				if (!sheetView.isShowGridLines()) {
				  attrs.put("showGrid", false); // only write if false
				}

        		// grid line color
        		if (!sheetView.isDefaultGridColor()) {
				   long colorIndex = sheetView.getColorId();
				   // Indexed colour 64 is skipped, so only a non-default grid colour is exported.
				   if(colorIndex!=64) {  // 64 is the default color
				       CTColor color = new CTColor();
				       color.setIndexed(new Long(colorIndex));
				       Object gridColor = Utils.createColor(null, color);
				       Commons.jsonPut(attrs, "gridColor", gridColor);
				   }
               }

        		CellRef topLeft = SmlUtils.createCellRef(sheetView.getTopLeftCell());
        		if (null != topLeft) {

        		    int column = topLeft.getColumn();
        		    int row = topLeft.getRow();

        		    if(column>0) {
        		        attrs.put("scrollLeft", topLeft.getColumn());
        		    }
        		    if(row>0) {
        		        attrs.put("scrollTop", topLeft.getRow());
        		    }
        		}

                STPane activePane = pane!=null ? pane.getActivePane() : STPane.TOP_LEFT;

                if (activePane != STPane.TOP_LEFT) {
                    if(activePane == STPane.BOTTOM_LEFT) {
                        attrs.put("activePane", "bottomLeft");
                    } else if(activePane == STPane.BOTTOM_RIGHT) {
                        attrs.put("activePane", "bottomRight");
                    } else if(activePane == STPane.TOP_RIGHT) {
                        attrs.put("activePane", "topRight");
                    }
                }

                if(pane!=null) {

                    // different options x,y in frozen panes
                    CellRef paneTopLeft = SmlUtils.createCellRef(pane.getTopLeftCell());
                    if (null != paneTopLeft) {

                        if(paneTopLeft.getColumn()>0)
                            attrs.put("scrollRight", paneTopLeft.getColumn());

                        if(paneTopLeft.getRow()>0)
                            attrs.put("scrollBottom", paneTopLeft.getRow());
                    }

                    double xSplit = pane.getXSplit();
                    double ySplit = pane.getYSplit();

                    // Frozen sizes are written truncated and unconverted. Split sizes are
                    // converted back to 1/100 mm. The SPLIT state itself writes no splitMode.
                    switch(pane.getState()) {
                    case FROZEN:
                    {
                        // only write x, y split values when they are non-zero
                        attrs.put("splitMode", "frozen");
                        if(xSplit!=0)
                            attrs.put("splitWidth", (int)xSplit);
                        if(ySplit!=0)
                            attrs.put("splitHeight", (int)ySplit);
                        break;
                    }
                    case FROZEN_SPLIT:
                    {
                        // only write x, y split values when they are non-zero
                        attrs.put("splitMode", "frozenSplit");
                        if(xSplit!=0)
                            attrs.put("splitWidth", (int)xSplit);
                        if(ySplit!=0)
                            attrs.put("splitHeight", (int)ySplit);
                        break;
                    }
                    case SPLIT:
                        {
                            // only write x, y split values when they are non-zero
                            if(xSplit!=0)
                                attrs.put("splitWidth", (int)((xSplit * 2540.0/1440.0)+0.5));
                            if(ySplit!=0)
                                attrs.put("splitHeight", (int)((ySplit * 2540.0/1440.0)+0.5));
                        }
                        break;
                    default:
                        break;
                    }
                }


        		List<CTSelection> selections = sheetView.getSelection();
        		if(!selections.isEmpty()) {
        		    Iterator<CTSelection> selectionIterator = selections.iterator();

        		    CTSelection sel;
        		    // This searches for the selection of the active pane. If there is none, the
        		    // attributes are returned without any selection data.
        		    do {
        		        if(!selectionIterator.hasNext())
        		            return attrs;

        		        sel = selectionIterator.next();

        		    } while(sel.getPane() != activePane);

                    JSONArray ranges = new JSONArray();

                    for(String sqref : sel.getSqref()) {

                        CellRefRange cellRefRange = SmlUtils.createCellRefRange(sqref);
                        // Range strings that cannot be parsed are left out.
                        if(null != cellRefRange) {

                            JSONObject range = new JSONObject(2);
                            range.put("start", cellRefRange.getStart().getJSONArray());
                            range.put("end", cellRefRange.getEnd().getJSONArray());
                            ranges.put(range);
                        }
                    }

                    // activeIndex and activeCell are written only when at least one range was
                    // exported.
                    if(!ranges.isEmpty()) {
                        attrs.put("selectedRanges", ranges);
                        attrs.put("activeIndex", sel.getActiveCellId());

                        if(sel.getActiveCell()!=null) {
                            CellRef activeCell = SmlUtils.createCellRef(sel.getActiveCell());
                            if(null != activeCell) {
                                JSONArray jsonActiveCell = activeCell.getJSONArray();
                                attrs.put("activeCell", jsonActiveCell);
                            }
                        }
                    }
        		}
			}
		}
		return attrs;
	}

	public static CTSheetFormatPr getOrCreateSheetFormatPr(Worksheet worksheet) {
		// The format element is created on demand, so callers that only apply properties always
		// get an element to write to.
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();
		if(null == sheetFormatPr) {
			sheetFormatPr = Context.getsmlObjectFactory().createCTSheetFormatPr();
			worksheet.setSheetFormatPr(sheetFormatPr);
		}
		return sheetFormatPr;
	}

	/**
	 * Applies the default column attributes from the JSON object to the
	 * sheet format properties of the worksheet.
	 *
	 * @param worksheet Current worksheet
	 *
	 * @param columnProperties
	 * 	A JSON object with the new column properties.
	 *
	 * @throws JSONException
	 *  if the operation contains invalid attribute values or the column properties cannot be applied.
	 */
	public static void applyWorksheetColumnProperties(XlsxOperationDocument operationDocument, Worksheet worksheet, JSONObject columnProperties) throws JSONException {

		if (columnProperties == null)
			return;

		CTSheetFormatPr sheetFormatPr = getOrCreateSheetFormatPr(worksheet);

		Object width = columnProperties.opt("width");
		if(null != width)
			sheetFormatPr.setDefaultColWidth(ColumnUtils.columnWidthToCharacter(operationDocument, width));

		Object visible = columnProperties.opt("visible");
		if(null != visible) {
			// This is read after any width from the same call has been applied. visible false
			// therefore overrides that width, and the width before hiding is what gets kept.
			Double defaultColWidth = sheetFormatPr.getDefaultColWidth();
		    if(visible instanceof Boolean) {
		    	if(!((Boolean)visible).booleanValue()) {
		    		// Hiding sets the default width to 0 and keeps the previous width, truncated
		    		// to a whole number, in baseColWidth. For example, 8.43 is kept as 8.
		    		sheetFormatPr.setDefaultColWidth(Double.valueOf(0));
		    		if(null != defaultColWidth)
		    			sheetFormatPr.setBaseColWidth(defaultColWidth.longValue());
		    	}
		    	else if((null != defaultColWidth) && defaultColWidth.doubleValue() == 0)
		    		sheetFormatPr.setDefaultColWidth(null);
		    }
		    else if((null != defaultColWidth) && defaultColWidth.doubleValue() == 0)
		    	sheetFormatPr.setDefaultColWidth(null);
		}
	}

	/**
	 * Applies the default row attributes from the JSON object to the
	 * sheet format properties of the worksheet.
	 *
	 * @param worksheet Current worksheet element
	 *
	 * @param rowProperties
	 * 	A JSON object with the new row properties.
	 *
	 * @throws
	 *  JSONException if the operation contains invalid attribute values or
	 *  the row properties cannot be applied.
	 */
	public static void applyWorksheetRowProperties(XlsxOperationDocument operationDocument, Worksheet worksheet, JSONObject rowProperties) throws JSONException {

		if (rowProperties == null)
			return;

		CTSheetFormatPr sheetFormatPr = getOrCreateSheetFormatPr(worksheet);

		Object height = rowProperties.opt("height");
		if(null != height) {
			// The height arrives in 1/100 mm and is stored in points. A value that is not a number
			// resets it to 15.
			if(height instanceof Number)
				sheetFormatPr.setDefaultRowHeight(RowUtils.map100thmmToPoint(((Number)height).doubleValue()));
			else
				sheetFormatPr.setDefaultRowHeight(15);
		}

		Object customHeight = rowProperties.opt("customHeight");
		if(null != customHeight) {
		    if(customHeight instanceof Boolean)
		        sheetFormatPr.setCustomHeight((Boolean)customHeight);
		    else
		        sheetFormatPr.setCustomHeight(null);
		}

		Object visible = rowProperties.opt("visible");
		if(null != visible) {
			if(visible instanceof Boolean)
				sheetFormatPr.setZeroHeight(!((Boolean)visible).booleanValue());
			else
				sheetFormatPr.setZeroHeight(null);
		}
	}

	/**
	 * Creates a JSON object containing attribute values with format properties of the
	 *  default column.
	 *
	 * @param worksheet
	 *  The worksheet element to retrieve the default column attributes of.
	 *
	 * @return
	 *  A JSON object with the attribute values of the default column.
	 *
	 * @throws
	 *  JSONException if an error occurs.
	 */
	public static JSONObject createWorksheetColumnProperties(XlsxOperationDocument operationDocument, Worksheet worksheet) throws JSONException
	{
		JSONObject		columnProperties = new JSONObject();
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();

        // width must always be set
        double defaultWidth = operationDocument.getDefaultColumnWidth(worksheet);
        // The width is always written, taken from the document's effective default width and
        // converted to 1/100 mm.
        columnProperties.put("width", ColumnUtils.excelColumnWidthTo100thmm(operationDocument, defaultWidth));

   		if(null != sheetFormatPr) {
   			Double colWidth = sheetFormatPr.getDefaultColWidth();
   			if(null != colWidth) {
   				columnProperties.put("customWidth", true);
   				// A default width of exactly 0 is how hidden columns are stored; see
   				// applyWorksheetColumnProperties.
   				if(colWidth.doubleValue() == 0)
   					columnProperties.put("visible", false);
   			}
   		}

		return columnProperties;
	}

	public static JSONObject createWorksheetRowProperties(Worksheet worksheet) throws JSONException {

		JSONObject rowProperties = new JSONObject();
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();
		boolean customHeight = (null != sheetFormatPr) && sheetFormatPr.isCustomHeight();
		if(customHeight)
		    rowProperties.put("customHeight", true);

		// The stored default row height is used only when customHeight is set. Otherwise 15 points
		// is reported.
		double defaultHeight = customHeight ? sheetFormatPr.getDefaultRowHeight() : 15;
		rowProperties.put("height",  RowUtils.mapPointTo100thmm(defaultHeight));

		if((null != sheetFormatPr) && sheetFormatPr.isZeroHeight())
			rowProperties.put("visible", false);

		return rowProperties;
	}
}
