package xerox.copyFinder.engine.objects;

/**
 * A class used to encapsulate the float data type
 */

public class Weight{

	private float weight;
	
	public Weight(float weight){
		this.weight = weight;
	}
	
	/**
	 * Write accessor
	 * @param weight The value too set
	 * 
	 */
	public void set(float weight){
		this.weight = weight;
	}
	/**
	 * Read accessor
	 * @return float The current value
	 */
	public float get(){
		return this.weight;
	}

	/**
	 * Returns a boxed copy of the current value.
	 */
	public Float toFloat(){
		return new Float(weight);
	}
}
