/*
 * A Serializable tree of assessment items. Each top-level item holds Child entries, and each Child
 * keeps a display name, max and min score strings, and a list of Score options with selection
 * flags.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class AssessmentBean implements Serializable{

	String id;
	String name;
	/**
	 * Null until setChild is called.
	 */
	List<Child> child;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Child> getChild() {
		return child;
	}
	public void setChild(List<Child> child) {
		this.child = child;
	}



	/**
	 * Static, so a Child can be created and serialized without an outer AssessmentBean instance.
	 */
	public static class Child implements Serializable{

		String id;
		String dspName;
		/**
		 * Bounds are kept as strings; any numeric comparison needs parsing by the caller.
		 */
		String Maxscore;
		String Minscore;
		List<Score> scoreList;
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}

		public String getDspName() {
			return dspName;
		}

		public void setDspName(String dspName) {
			this.dspName = dspName;
		}
		public String getMaxscore() {
			return Maxscore;
		}

		public void setMaxscore(String maxscore) {
			Maxscore = maxscore;
		}

		public String getMinscore() {
			return Minscore;
		}

		public void setMinscore(String minscore) {
			Minscore = minscore;
		}

		public List<Score> getScoreList() {
			return scoreList;
		}
		public void setScoreList(List<Score> scoreList) {
			this.scoreList = scoreList;
		}
		
		/**
		 * Pairs one score value with its is_select flag, which defaults to false.
		 */
		public static class Score implements Serializable{

			String score;
			boolean is_select;
			
			public String getScore() {
				return score;
			}
			public void setScore(String score) {
				this.score = score;
			}
			public boolean isIs_select() {
				return is_select;
			}
			public void setIs_select(boolean is_select) {
				this.is_select = is_select;
			}
			
		}
	}
	
}
