/*
 * Represents an XML location as a list of (name, index) steps, optionally followed by a content
 * marker segment starting with '#' and an attribute name. Paths are built from an array of step
 * strings, from a persisted slash-separated string, or by copying another path. They print with
 * indices plus one, without indices, or in persisted form, which keeps names and the content
 * marker but drops indices and the attribute. The comparison methods test for equal paths, equal
 * names only, or one path being a prefix of another.
 */
package com.obtavio.misc;

import java.util.ArrayList;

public class PathSteps {
	/**
	 * Each pair holds an element name and an index; the indexed output methods add 1 to the index.
	 */
	ArrayList<Pair<String, Integer>> steps;

	Pair<String, Integer> contentStep; //Pair("#content",<number count>) e. g. "table/#content"
	private String attrName=null;

	/**
	 * Each entry is 'name' or 'name[n]'; n is stored exactly as written, and a missing index
	 * stores 0. Example: {"a", "b[2]"} gives (a,0),(b,2). A non-numeric index throws
	 * NumberFormatException.
	 */
	public PathSteps(String[] steps) {
		this.steps = new ArrayList<Pair<String, Integer>>();
		contentStep=new Pair<String,Integer>();
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].indexOf("[") == -1) {
				addStep(steps[i], 0);
			} else {
				int pos = steps[i].indexOf("[");
				String indexStr = steps[i].substring(pos + 1, steps[i]
						.indexOf("]"));
				int indexParsed = Integer.parseInt(indexStr);
				addStep(steps[i].substring(0, pos), indexParsed);
			}
		}
	}

	public PathSteps(PathSteps other) {
		this.steps = new ArrayList<Pair<String, Integer>>();
		contentStep=new Pair<String,Integer>();
		
		// addStep creates new Pair objects, so later changes to this copy's steps leave the other
		// path untouched.
		for (Pair<String, Integer> step : other.steps) {
			addStep(step.first, step.second);
		}
		contentStep.setFirst(other.contentStep.getFirst());
		contentStep.setSecond(other.contentStep.getSecond());
		attrName=other.attrName;
	}
	
	public PathSteps getClone(){
		return new PathSteps(this);
	}	

	public String getPathStringWithIndices(){
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < size(); i++) {
			Pair<String, Integer> step=get(i);
			// Example: steps (a,0),(b,2) print as 'a[1]/b[3]'.
			sb.append(step.getFirst()+"["+(step.getSecond()+1)+"]");
			if (i!=(size()-1)) sb.append("/");
		}
		return sb.toString();
	}
	
	public String getPathStringWithIndicesFull(){
		String text=getPathStringWithIndices();

		if (attrName!=null){
			text=text+"@"+attrName;
		}
		return text;
	}
	
	public String getPathStringWithoutIndices(){
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < size(); i++) {
			Pair<String, Integer> step=get(i);
			sb.append(step.getFirst());
			if (i!=(size()-1)) sb.append("/");
		}
		return sb.toString();
	}	
	
	public String getPathStringWithoutIndicesFull(){
		String text=getPathStringWithoutIndices();

		if (attrName!=null){
			text=text+"@"+attrName;
		}
		return text;
	}	

	/**
	 * Empty path with no content marker and no attribute.
	 */
	public PathSteps() {
		this.steps = new ArrayList<Pair<String, Integer>>();
		contentStep=new Pair<String,Integer>();
	}
	
	public boolean pointsToContent(){
		// contentStep is always allocated by the constructors, so only its first element shows
		// whether a marker was set.
		if (contentStep.first!=null){
			return true;
		}
		return false;
	}
	
	public void removeFront(){
		// Throws IndexOutOfBoundsException on an empty path.
		steps.remove(0);
	}
	
	/**
	 * True when this path is a prefix of descendant, equal paths included; steps are compared with
	 * Pair.equals, so names and indices both matter.
	 */
	public boolean isDescendant(PathSteps descendant){
		if (descendant.size()<this.steps.size()){
			return false;
		}
		int i=0;
		for (Pair<String,Integer> step:this.steps){
			if (!step.equals(descendant.get(i))){
				return false;
			}
			i++;
		}
		return true;
	}
	
	/**
	 * Segments starting with '#' set the content marker with index -1, '@' sets the attribute
	 * name, and all others become steps with the bracketed index or 0. Example: 'a/b[2]/#x' gives
	 * (a,0),(b,2) with content '#x'. An empty string gives an empty path.
	 */
	public PathSteps (String persistedString){
		this.steps = new ArrayList<Pair<String, Integer>>();
		contentStep=new Pair<String,Integer>();

		if (persistedString.length()==0) return;
		String[] splitted = persistedString.split("/");
		
		
		for (String s:splitted){
			if (s.startsWith("#")){
				contentStep.first=s;
				contentStep.second=-1;
			} else if (s.startsWith("@")){
				attrName=s.substring(1);
			} else {
				int index = s.indexOf("[");
				if (index!=-1){
					int index2 = s.indexOf("]",index);
					String number = s.substring(index+1,index2);
					addStep(s.substring(0,index),Integer.parseInt(number));  
				} else {
					addStep(s,0);
				}
			}
		}
	}

	public void appendToEndIfLonger(PathSteps second) {
		// Adds only the names of the steps of second that lie beyond this path's length, each with
		// index 0. Example: this a/b and second x/y/z give a/b/z.
		for (int i=size();i<second.size();i++){
			addStep(second.get(i).getFirst(),0);
		}	
	}
	
	public void appendToEnd(PathSteps second) {
		// Copies names only, so every appended step gets index 0 regardless of the index in
		// second.
		for (int i=0;i<second.size();i++){
			addStep(second.get(i).getFirst(),0);
		}	
	}	
	

	public void addToFront(String text, int offset) {
		steps.add(0, new Pair(text, offset));
	}

	public void addStep(String text, int offset) {
		steps.add(new Pair(text, offset));
	}

	public Pair<String, Integer> pop() {
		// Throws IndexOutOfBoundsException when the path is empty.
		return steps.remove(steps.size() - 1);
	}

	public void reverse() {
		// Only the step order is reversed; the content marker and attribute name stay as they are.
		ArrayList<Pair<String, Integer>> newSteps = new ArrayList<Pair<String, Integer>>();

		for (int i = steps.size() - 1; i >= 0; i--) {
			newSteps.add(steps.get(i));
		}

		steps = newSteps;
	}

	public Pair<String, Integer> get(int i) {
		return steps.get(i);
	}

	public int size() {
		return steps.size();
	}

	/**
	 * Compares steps only, so paths differing just in content marker or attribute name are equal.
	 */
	public boolean equals(Object obj) {
		PathSteps other = (PathSteps) obj;

		if (steps.size() != other.size())
			return false;

		for (int i = 0; i < steps.size(); i++) {
			if (!steps.get(i).equals(other.get(i)))
				return false;
		}

		return true;
	}
	
	/**
	 * True for the same length and the same names in order, whatever the indices.
	 */
	public boolean equalsIgnoreIndices(PathSteps other){
		if (steps.size() != other.size())
			return false;

		for (int i = 0; i < steps.size(); i++) {
			if (!steps.get(i).first.equals(other.get(i).first))
				return false;
		}

		return true;		
	}
	

	public String toString() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < steps.size(); i++) {
			sb.append(steps.get(i) + "\n");
		}

		return sb.toString();
	}
	
	/**
	 * Indices and the attribute name are dropped, so reading the result back with the String
	 * constructor yields index 0 on every step. Example: (a,0),(b,2) with content '#x' persists as
	 * 'a/b/#x'.
	 */
	public String persist() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < steps.size(); i++) {
			if (i!=0) sb.append("/");
			sb.append(steps.get(i).getFirst());
		}
		
		if (contentStep.first!=null){
			sb.append("/"+contentStep.first);
		}

		return sb.toString();
	}

	

	public Pair<String, Integer> getContentStep() {
		return contentStep;
	}

	/**
	 * Stores the given pair object itself; pointsToContent then reads its first element.
	 */
	public void setContentStep(Pair<String, Integer> contentStep) {
		this.contentStep = contentStep;
	}

	public String getAttrName() {
		return attrName;
	}

	
	/**
	 * Strict prefix test: true only when other is longer and begins with all of this path's steps,
	 * so unlike isDescendant equal paths give false.
	 */
	public boolean isDeeper(PathSteps other) {
		if (other.size()<=steps.size()) return false;
		for (int i=0;i<steps.size();i++){
			if (!steps.get(i).equals(other.get(i))) return false;
		}
		return true;
	}
	

}
