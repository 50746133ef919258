/*
 * SAX content handler that builds either a DiabeticUser profile or a list of Medicines from one
 * XML document; the constructor flag picks which. For each element, startElement clears the text
 * buffer, characters appends the element's text, and endElement hands that text to the matching
 * target. In profile mode, named tags go through BaseFragment.decodeString into DiabeticUser
 * setters, and tags listed in Constants.TestNameAll_TAG are collected as test values. In medicine
 * mode, tags medicineHistory1 to medicineHistory10 become Medicines entries parsed from
 * #@#-separated text. A root element must start before any field element, because only it creates
 * the objects that endElement fills.
 */
package com.dalsarex.bhramar.profile.data;

import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler
{

    /**
     * Set once by the constructor: true sends end tags to the profile fields, false to the
     * medicine history tags.
     */
    private boolean isDiabeticUser=false;

    private DiabeticUser diabeticUser;
    /**
     * Used only in medicine mode; the entry for tag medicineHistory(i+1) is inserted at index i.
     */
    private ArrayList<Medicines> medicinesList;
    /**
     * Text of the element now open, reset at each start tag and read at its end tag.
     */
    private String tempVal;
    /**
     * Decoded test values in the order their tags end; the capacity only sizes the list, which
     * starts empty. It is not cleared when root starts, and this same list object is handed to the
     * DiabeticUser, so later additions show up there too.
     */
    ArrayList <String> arrayListTest = new ArrayList <String>(Constants.TestNameAll_TAG.length);

    public XMLHandler(boolean isDiabeticUser)
    {
        this.isDiabeticUser=isDiabeticUser;

    }

	public boolean current=false;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text is collected only while the flag is set, and endElement clears the flag, so
		// whitespace between tags never overwrites tempVal.
		current=true;
		tempVal = "";

		// Matching ignores case, so ROOT or Root also create fresh objects and replace any built
		// by an earlier root in the same parse.
		if (qName.equalsIgnoreCase("root"))
		{
			diabeticUser = new DiabeticUser();
			medicinesList= new ArrayList<Medicines>(10);

			System.out.println("Start Size"+medicinesList.size());
		}
	}


	public void characters(char[] ch, int start, int length) throws SAXException
	{

		if(current)
		{
			// SAX may deliver one element's text in several chunks, so the pieces are appended
			// rather than assigned.
			tempVal = tempVal + new String(ch, start, length);
		}

	}


	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		current=false;
		if(isDiabeticUser)
			{

				// Each field tag is compared ignoring case, and only the first matching branch
				// runs; its text is decoded before it is stored.
				if (qName.equalsIgnoreCase("dateOfAdmission"))
				{
					diabeticUser.setDateOfAdmission( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("height"))
				{
					diabeticUser.setHeight(BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("weightAtAdmission"))
				{
					diabeticUser.setWeightAtAdmission( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("weightAtEnd"))
				{
					diabeticUser.setWeightAtEnd( BaseFragment.decodeString(tempVal));
				}

				else if (qName.equalsIgnoreCase("dob"))
				{
					diabeticUser.setDob(BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("diabetesSince"))
				{
					diabeticUser.setDiabetesSince( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("currPrescription"))
				{
					diabeticUser.setCurrExcercise( BaseFragment.decodeString(tempVal));
				}

				else if (qName.equalsIgnoreCase("sleepTime"))
				{
					diabeticUser.setSleepTime( BaseFragment.decodeString(tempVal) );
				}
				else if (qName.equalsIgnoreCase("wakeUpTime"))
				{
					diabeticUser.setWakeUpTime( BaseFragment.decodeString(tempVal) );
				}

				else if (qName.equalsIgnoreCase("tvWatchDuration"))
				{
					diabeticUser.setTvWatchDuration( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("stress"))
				{
					diabeticUser.setStress( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("alcohol"))
				{
					diabeticUser.setAlcohol( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("currExcercise"))
				{
					diabeticUser.setCurrExcercise( BaseFragment.decodeString(tempVal));
				}
				else if (qName.equalsIgnoreCase("familySupport"))
				{
					diabeticUser.setFamilySupport( BaseFragment.decodeString(tempVal));
				}
					else if (qName.equalsIgnoreCase("remarks"))
					{
						diabeticUser.setRemarks( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("contraIndications"))
					{
						diabeticUser.setContraIndications( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("smoking"))
					{
						diabeticUser.setSmoking( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("tobacco"))
					{
						diabeticUser.setTobacco( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("getTakingInsulin"))
					{
						diabeticUser.setTakingInsulin( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("getDiagnosedHow"))
					{
						diabeticUser.setDiagnosedHow( BaseFragment.decodeString(tempVal));
					}
					else if (qName.equalsIgnoreCase("getSignificantStress"))
					{
						diabeticUser.setSignificantStress( BaseFragment.decodeString(tempVal));
					}
						else if (qName.equalsIgnoreCase("familyHistory"))
						{
						diabeticUser.setFamilyHistory( BaseFragment.decodeString(tempVal));
						}
						else
							{
								// Every other tag is checked against each test tag name; a tag
								// named twice in TestNameAll_TAG, or repeated in the XML, adds
								// more than one entry.
								for (int i = 0; i < Constants.TestNameAll_TAG.length; i++)
									{

							 			if (qName.equalsIgnoreCase(Constants.TestNameAll_TAG[i]))
										{
											arrayListTest.add(BaseFragment.decodeString(tempVal));
											diabeticUser.setArrayListTestString(arrayListTest);
										}
									}

									// Runs on each unmatched end tag, root included, and rebuilds
									// the whole Test list from all values collected so far, so the
									// last rebuild holds every test seen.
									if( diabeticUser.getArrayListTestString() !=null && diabeticUser.getArrayListTestString().size() > 0 )
									{
										diabeticUser.setArrayListTests( BaseFragment.StringToTestClass(diabeticUser.getArrayListTestString()) );
									}
							}

				setDiabeticUser(diabeticUser);
			}
			else
			{
				// Only medicineHistory1 through medicineHistory10 are recognised; other tags, root
				// included, are ignored in this mode.
				for (int i = 0; i < 10; i++)
				{

					if (qName.equalsIgnoreCase("medicineHistory"+ ( i + 1 ) ))
					{
						// ArrayList.add(index, value) needs index to be no more than the current
						// size, so these tags must end in order from 1 without gaps;
						// medicineHistory1 followed by medicineHistory3 would throw
						// IndexOutOfBoundsException at i=2 with size 1.
						medicinesList.add(i,makeMedicineObject(tempVal));
					}
				}
			}
	}

	/**
	 * Fills name, dosage, frequency and instruction from the #@#-separated pieces in order and
	 * leaves missing trailing parts empty. String.split drops trailing empty pieces, so
	 * A#@#B#@##@# gives two values and a blank frequency and instruction. Text made only of
	 * separators gives zero pieces, and more than four pieces also falls to the last branch; both
	 * leave every field empty.
	 */
	private Medicines makeMedicineObject(String medValue)
	{
		Medicines m = new Medicines();
		String splitter="#@#";
		String values[] = medValue.split(splitter);
			if(values.length==4)
			{
				m.setMedicineName(values[0]);
				m.setMedDossages(values[1]);
				m.setMedFrequency(values[2]);
				m.setMedInstruction(values[3]);
			}
			else if (values.length==3)
			{
				m.setMedicineName(values[0]);
				m.setMedDossages(values[1]);
				m.setMedFrequency(values[2]);
				m.setMedInstruction("");
			}
			else if (values.length==2)
			{
				m.setMedicineName(values[0]);
				m.setMedDossages(values[1]);
				m.setMedFrequency("");
				m.setMedInstruction("");
			}
			else if (values.length==1)
			{
				m.setMedicineName(values[0]);
				m.setMedDossages("");
				m.setMedFrequency("");
				m.setMedInstruction("");
			}
			else
			{
				m.setMedicineName("");
				m.setMedDossages("");
				m.setMedFrequency("");
				m.setMedInstruction("");
			}
		return m;
	}

    /**
     * Null until a root element has started.
     */
    public DiabeticUser getDiabeticUser() {
        return diabeticUser;
    }


	public void setDiabeticUser(DiabeticUser diabeticUser) {
		this.diabeticUser = diabeticUser;
	}


	/**
	 * Null until a root element has started, and empty in profile mode.
	 */
	public ArrayList<Medicines> getMedicinesList() {
		return medicinesList;
	}


	public void setMedicinesList(ArrayList<Medicines> medicines) {
		this.medicinesList = medicines;
	}


}
