/*
 * Estimates a timestamp for each route step by dividing the trip duration among the steps in
 * proportion to their distance, accumulated from the departure time.
 */
package it.pelrebex.cbtspdirector.utils;

import it.pelrebex.cbtspdirector.domain.otpRequest.OtpStep;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StepDateEstimator {
	
	// Returns a list of dates: one for each
	// step's estimated goal arrival time.
	public static List<Long> estimateStepDates(
										BigDecimal departureTime, 
										BigDecimal totalDistance,
										BigDecimal duration,
										List<OtpStep> steps) {
		
		List<Long> result = new LinkedList<Long>();
		
		Iterator<OtpStep> stepIter = steps.iterator();
		BigDecimal totalElapsedTime = departureTime;
		BigDecimal durationMillis = duration.multiply(new BigDecimal( 1000 ));// now shows time in millis
		
		while( stepIter.hasNext() ) {
			
			OtpStep step = stepIter.next();
			BigDecimal tripTraveled = step.getDistance();
			
			// Each step's share of the total distance, rounded to four decimals, scales the
			// duration in milliseconds. For example, a 250 m step of a 1000 m, 600 s trip adds
			// 0.2500 × 600000 = 150000 ms. A zero totalDistance makes divide throw
			// ArithmeticException.
			BigDecimal elapsedTime = tripTraveled.divide(totalDistance,4,RoundingMode.HALF_UP)
					.multiply(durationMillis);
						
			totalElapsedTime=totalElapsedTime.add(elapsedTime);
			// longValue drops any fractional milliseconds.
			result.add(totalElapsedTime.longValue());
		}
		
		
		return result;
	}
	
}
