/*
 * Maps each environment to an integer: TEST and PROD to 1, PREPROD to 2.
 */
package it.valvatec.rest;

public enum Environment { TEST, PROD, PREPROD;

	public Integer environmentValue(){
		switch(this){
			case TEST:
			case PROD:
				return 1;
			case PREPROD:
				return 2;
		}
		return 0;
	}
}
