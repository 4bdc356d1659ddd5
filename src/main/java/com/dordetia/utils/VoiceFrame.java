package com.dordetia.utils;

/**
* Voice frame.
*/
class VoiceFrame {
	
	private byte[] data = null;
	
	private int level = 0;
	
	private FrameStats stats = new FrameStats();

	/**
	 * Constructor.
	 */
	public VoiceFrame() {
	}

	class FrameStats {
	
		private String label = null;

		private Float value = null;
		
		private Float minValue = null;
		
		private Float maxValue = null;
		
		private Float averageValue = null;

		/**
		 * Set value.
		 * 
		 * @param value Value
		 */
		public void setValue(float value) {
			this.value = value;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}
	}

	/**
	 * Returns the stats
	 * 
	 * @return Stats
	 */
	public FrameStats getStats() {
		return stats;
	}

	/**
	 * Returns the data
	 * 
	 * @return Data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Set the data
	 * 
	 * @param data Data
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return Level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level Level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
