/*
 * Writes one fixed-width line to NAT00060.txt for each distinct module or course that the supplied
 * outcomes lead to. setOutcomes must be called before runExport. Otherwise runExport logs an error
 * and returns false. Records are first gathered into a HashSet, so an object reached by several
 * outcomes is written once, and lines come out in the set's iteration order. Each line is then
 * built by branching on whether the record is a Module or a Course.
 */
package ish.oncourse.util.export.avetmiss6;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class Avetmiss060 extends AvetmissExport {

	private static final Logger logger = Logger.getLogger(Avetmiss060.class);
	
	private Collection<Outcome> outcomes;
	
	public Avetmiss060(String destinationPath, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(destinationPath, jurisdiction, "NAT00060.txt");		
	}
	
	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}
	
	/**
	 * Check the outcomes are set before attempting to run the export.
	 */
	public boolean runExport() {
		if (outcomes == null) {
			logger.error("Outcomes not set.", new Exception());
			return false;
		} else {
			return super.runExport();
		}
	}

	

	/**
	 * Performs the export by iterating over the {@link Module}s of the preset
	 * outcomes, or their courses where an outcome has no module.
	 * 
	 */
	protected void export() throws FileNotFoundException, IOException {
		//Collect modules and courses with duplicate records elimination...
		HashSet<PersistentObject> records = new HashSet<PersistentObject>();
		
		// An outcome with no module is reported through its enrolment's class course instead.
		for (Outcome o : outcomes) {
			Module module = o.getModule();	
			if (module == null) {
				records.add(o.getEnrolment().getCourseClass().getCourse());
				continue;
			}
			records.add(module);
		}
		
		for (PersistentObject record : records) {		
			// A Module whose isModule is false or null gets "C". A Module with isModule true, and
			// every Course, gets "M".
			if (record instanceof Module && !Boolean.TRUE.equals(((Module)record).getIsModule()))
				out.write(padField(1, "C"));
			else
				out.write(padField(1, "M"));
			if (record instanceof Module)
				out.write(upperPadField(12, ((Module)record).getNationalCode()));
			else
				out.write(upperPadField(12, ((Course)record).getCode()));
			if (record instanceof Module)
				out.write(upperPadField(100, ((Module)record).getTitle()));
			else
				out.write(upperPadField(100, ((Course)record).getName()));
			
			if (record instanceof Module) {
				String fieldOfEd = ((Module)record).getFieldOfEducation();
				// A field of education of at least four characters is padded to six with '9'. A
				// shorter or null value gives blanks for a module and "129999" for a course.
				if (fieldOfEd != null && fieldOfEd.length() >= 4) {
					out.write(padField(6,fieldOfEd, '9'));
				} else
					out.write(padField(6, ""));
			}
			else {
				String fieldOfEd = ((Course)record).getFieldOfEducation();
				if (fieldOfEd != null && fieldOfEd.length() >= 4) {
					out.write(padField(6,fieldOfEd, '9'));
				} else
					out.write(padField(6, "129999"));
			}	
			if (record instanceof Module)
				out.write(padField(1, "Y"));
			else {
				// A Module is always flagged "Y". A Course gets "Y" only when isVET is TRUE, so
				// null counts as "N".
				if (Boolean.TRUE.equals(((Course)record).getIsVET()))
					out.write(padField(1, "Y"));
				else
					out.write(padField(1, "N"));
			}
				
			BigDecimal nominalHours;
			if (record instanceof Module)
				nominalHours = ((Module)record).getNominalHours();
			else
				nominalHours = ((Course)record).getReportableHours();
			
			// intValue drops the fraction, so 40.9 hours is written as 40. Null hours are written
			// as 0.
			out.write(padField(4, nominalHours == null ? 0 : nominalHours.intValue()));
			out.write("\r\n".getBytes());
			
			out.flush();
		}
		
		out.close();
	}
}
