/*
 * Buffers the summary text built for one input id and its output path. Input text is a single
 * string replaced on each set, while output and counter text accumulate by appending.
 * clearDataLines empties all three so the bean can be filled again, and it keeps the id and path.
 */
package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

public class NodePerInputDataBean
{
    private String inputId;
    private String inputLines;
    private StringBuffer outputLines;
    private StringBuffer counterLines;
    private String outputPath;
    
    public NodePerInputDataBean(String fileName, String outputPath)
    {
        inputId = fileName;
        this.outputPath = outputPath;
        inputLines = "";
        outputLines = new StringBuffer();
        counterLines = new StringBuffer();
    }

    public String getCounterLines()
    {
        return counterLines.toString();
    }
    
    public void addCounterLine(String counterLine)
    {
        this.counterLines.append(counterLine);
    }
    
    public String getInputLines()
    {
        return inputLines;
    }
    
    public void setInputLines(String inputLines)
    {
        this.inputLines = inputLines;
    }
    
    public String getOutputLines()
    {
        return outputLines.toString();
    }
    
    public void addOutputLines(String outputLines)
    {
        this.outputLines.append(outputLines);
    }
    
    /**
     * True once any output text has been appended since construction or the last clearDataLines.
     */
    public boolean hasPreviousOutputData()
    {
        return this.outputLines.length() > 0;
    }
    
    public String getInputId()
    {
        return inputId;
    }
    
    public String getOutputPath()
    {
        return outputPath;
    }
    
    /**
     * Fresh buffers are assigned instead of truncating the old ones, so strings already returned
     * by the getters are unaffected.
     */
    public void clearDataLines()
    {
        inputLines = "";
        outputLines = new StringBuffer();
        counterLines = new StringBuffer();
    }
}
