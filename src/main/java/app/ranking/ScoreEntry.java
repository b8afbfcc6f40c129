/*
 * Pairs a name with a score; toString writes them as one line, such as "name,120\n".
 */
package app.ranking;

public class ScoreEntry {

	private int score;
	private String name;

	public ScoreEntry(String name, int score) {
		this.score = score;
		this.name = name;
	}
	public int getScore() {
		return score;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public String toString(){
		return name+","+score+"\n";
	}
}
