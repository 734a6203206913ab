package com.cymelia.docushare.amber.pages.admin.tags;

import com.cymelia.docushare.amber.util.MessageDB;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes a page chooser: optional label, a left arrow, a drop-down with one option per page, and a
 * right arrow, all in a single table row.
 */
public class PagingTag extends TagSupport
{
   //Providing a label
   private String mLabel = null;
   //Do we have images for the left and right
   private String mLeftArrowImgURL = null;
   private String mLeftArrowAction = null;
   private String mRightArrowImgURL = null;
   private String mRightArrowAction = null;
   //Is there an onchange function for the paging
   private String mOnChangeFunction = null;

   //Paging values
   private int mPageStart = 0;
   private int mPageEnd = 0;
   private int mPageSize = 0;
   private int mTotalCount = 0;
   private Locale mLocale = null;

   /**
    * Sets the string to be displayed before the drop down menu.
    * @param label.
    */
   public void setLabel(String label)
   {
      mLabel = label;
   } //setLabel

   /**
    * Gets the label.
    * @return label.
    */
   public String getLabel()
   {
      return mLabel;
   } //getLabel

   /**
    * Passes in the paging starting index.
    * @param val Starting index.
    */
   public void setPageStart(int val)
   {
      mPageStart = val;
   } //setPageStart

   /**
    * Gets the current start paging index.
    * @return Starting index.
    */
   public int getPageStart()
   {
      return mPageStart;
   } //getPageStart

   /**
    * Passes in the paging ending index.
    * @param val index.
    */
   public void setPageEnd(int val)
   {
      mPageEnd = val;
   } //setPageEnd

   /**
    * Gets the current paging ending index.
    * @return ending index.
    */
   public int getPageEnd()
   {
      return mPageEnd;
   } //getPageEnd

   /**
    * Passes in the paging size.
    * @param val page size.
    */
   public void setPageSize(int val)
   {
      mPageSize = val;
   } //setPageSize

   /**
    * Gets the total count for this query.
    * @return Total count
    */
   public int getTotalCount()
   {
      return mTotalCount;
   } //getTotalCount

   /**
    * Set the total count for this query.
    * @param val Total count.
    */
   public void setTotalCount(int val)
   {
      mTotalCount = val;
   } //setTotalCount

   /**
    * Sets the URL of the image used for the left arrow.
    * @param leftArrowImgURL URL of the image for the left arrow.
    */
   public void setLeftArrowImgURL(String leftArrowImgURL)
   {
      mLeftArrowImgURL = leftArrowImgURL;
   }

   /**
    * Gets the URL of the image used in the left arrow.
    * @return The URL for the left arrow image.
    */
   public String getLeftArrowImgURL()
   {
      return mLeftArrowImgURL;
   }

   /**
    * Sets the URL of the image used for the right arrow.
    * @param rightArrowImgURL URL of the image for the right arrow.
    */
   public void setRightArrowImgURL(String rightArrowImgURL)
   {
      mRightArrowImgURL = rightArrowImgURL;
   }

   /**
    * Gets the URL of the image for the right arrow.
    * @return The URL of the image for the right arrow.
    */
   public String getRightArrowImgURL()
   {
      return mRightArrowImgURL;
   }

   /**
    * Sets the anchor for the left arrow.
    * @param leftArrowAction Arrow Action.
    */
   public void setLeftArrowAction(String leftArrowAction)
   {
      mLeftArrowAction = leftArrowAction;
   }

   /**
    * Gets the action for the left arrow.
    * @return The action for the left arrow.
    */
   public String getLeftArrowAction()
   {
      return mLeftArrowAction;
   }

   /**
    * Sets the anchor for the right arrow.
    * @param rightArrowAction Arrow Action
    */
   public void setRightArrowAction(String rightArrowAction)
   {
      mRightArrowAction = rightArrowAction;
   }

   /**
    * Gets the action for the right arrow.
    * @return The action for the right arrow.
    */
   public String getRightArrowAction()
   {
      return mRightArrowAction;
   }

   /**
    * Sets the onchange function.
    * @param function The onchange function to call.
    */
   public void setOnChangeFunction(String function)
   {
      mOnChangeFunction = function;
   }

   /**
    * Gets the onchange function.
    * @return The js onchange function.
    */
   public String getOnChangeFunction()
   {
      return mOnChangeFunction;
   }

   /**
    * Gets the current locale.
    * @return The locale in use.
    */
   public Locale getLocale()
   {
      return mLocale;
   }

   /**
    * Sets the current locale.
    * @param locale The locale to use.
    */
   public void setLocale(Locale locale)
   {
      mLocale = locale;
   }


   //Generate the html for the Paging
   @Override
   public int doEndTag() throws JspException
   {
      JspWriter out = pageContext.getOut();
      try
      {
         //Start the table
         out.println("<Table border=0 cellspacing=1 cellpadding=1><Tr>");

         //Optional label
         if (mLabel != null)
         {
            out.println("<Td NOWRAP>");
            out.println(mLabel);
            out.println("</Td>");
         }

         //We are only interested in totals greater than 0
         if (mTotalCount > 0)
         {
            //Calculate the number of pages (sections) that are provided
            int remainder = mTotalCount%mPageSize;
            int sections = ((remainder != 0) ? ((mTotalCount/mPageSize)+1) : (mTotalCount/mPageSize));

            if (sections > 0)
            {
               //Left arrow only if there is an image and we are not on the first page
               if ((mLeftArrowImgURL != null) && (mPageStart != 0))
               {
                  out.println("<Td><a href=\"" + mLeftArrowAction + "\">");
                  out.println("<img border=0 src=\"" + mLeftArrowImgURL + "\">");
                  out.println("</a></Td>");
               }


               //Builds the select
               out.println("<Td><Select Name=\"PageSelect\" "  + (mOnChangeFunction != null ? ("onChange=\"" + mOnChangeFunction + "\";>") : ">"));
               // The start index is divided by the page size to find the page to select; for
               // example a start of 40 at size 20 selects the third option.
               int currentSection = (mPageStart/mPageSize);
               int startIndex;
               String currentString = null;
               String maxString = null;

               for (int x=0; x<sections; x++)
               {
                  //Get the starting index
                  startIndex = (x * mPageSize);
                  //Print the option value and check the currentSection
                  out.println("<option value=\"" + startIndex + "\"" + ((currentSection == x) ? " SELECTED>" : ">"));

                  //Print out the current section and max sections in the proper language
                  currentString = Integer.toString(x + 1); //Section 0 is 1
                  maxString = Integer.toString(sections);
                  out.println(MessageDB.get("page_x_of_y", new Object[]{currentString, maxString} , mLocale));

                  //End the option
                  out.println("</option>");
               }
               //Ends the select and the table data
               out.println("</Select></Td>");


               //If the right arrow img is not null and end is less than total
               if ((mRightArrowImgURL != null) && (mPageEnd < mTotalCount))
               {
                  out.println("<Td><a href=\"" + mRightArrowAction + "\">");
                  out.println("<img border=0 src=\"" + mRightArrowImgURL + "\">");
                  out.println("</a></Td>");
               }

            }
         }

         //End the table
         out.println("</Tr></Table>");
      }
      catch (IOException ex)
      {
         throw new JspTagException("IOException: " + ex.toString());
      }

      return super.doEndTag();

   } //doEndTag
} // PagingTag
