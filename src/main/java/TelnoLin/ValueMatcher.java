package TelnoLin;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A case inside a switch. matchMode 0 is exact, 1 glob and 2 regex.
 */
public class ValueMatcher implements Executable
{
  static final TagNames CASE_ELEMENT = 
    new TagNames("case", "rsb:case", "api:case", "arc:case");
  
    private String name = null;

    private int matchMode = 0;
    private ScriptExpression valueSpec;
    private Pattern pattern;
    private ElementNode element;

    /**
     * Create a value matcher from a script element.
     * 
     * @param element the case element.
     * @throws ScriptSyntaxException if an error occurs.
     */
    public ValueMatcher(ElementNode element) throws ScriptSyntaxException
    {
      this.element = element;
      
      name = CASE_ELEMENT.nameOf(element);
      
      // Set before the attributes are read, so a missing match attribute means exact.
      matchMode = 0;

      Enumeration attrKeys;
      String sKey;
      String sValue;
      Attribute attr;

      ScriptValidator.checkParent(this.element.getParent());
      // The parent must be a switch element. This is checked before any attribute.
      if (!SwitchInstruction.SWITCH_ELEMENT.contains(this.element.getParent().getLocalName()))
        {
        throw new ScriptSyntaxException(getName(), getName() + " cannot be within "
            + this.element.getParent().getElementName() + ".", this.element);
      }
        
      
      int nAttributes = 0;

      attrKeys = this.element.attributes.elements();
      while (attrKeys.hasMoreElements()) 
        {
        attr = (Attribute)attrKeys.nextElement();
        sKey = attr.getAttributeName();
        sValue = attr.getAttributeValue();
  
        // Attribute names are case-sensitive. Any other name throws, and a repeated attribute
        // keeps its last value.
        if (sKey.equals("value"))
          valueSpec = new ScriptExpression(sValue, this.element);
        else if (sKey.equals("match")) 
          {
          if (sValue.equals("exact"))
            matchMode = 0;
          else if (sValue.equals("glob"))
            matchMode = 1;
          else if (sValue.equals("regex"))
            matchMode = 2;
          else
            throw new ScriptSyntaxException(getName(), "The attribute match can only take the values exact, " + 
                "glob and regex.", this.element);
          }
        else
          throw new ScriptSyntaxException(getName(), "Unknown attribute " + sKey + ".", this.element);
        
        nAttributes++;
      }
      
      // The value attribute is required. Match is optional.
      if (valueSpec == null)
        throw new ScriptSyntaxException(getName(), "Attribute value must be " +
            "specified.", this.element);

      // Runs after all attributes, so the order of value and match does not matter.
      compilePattern();
    }
    
    /**
     * Compile the regular expression pattern used for value matching if required.
     *
     * @throws ScriptSyntaxException when an error occurs or the pattern is invalid.
     */
    private void compilePattern() throws ScriptSyntaxException
    {
      // A regex without substitution is compiled once here with a null context. Only
      // ActionException is converted; PatternSyntaxException from an invalid pattern passes
      // through unchanged.
      if (matchMode == 2 && !valueSpec.hasSubstitution())
        try
        {
          pattern = Pattern.compile(valueSpec.evaluate((ScriptContext) null));
        }
        catch (ActionException ex)
        {
          throw new ScriptSyntaxException(getName(), ex.getMessage(), element);
        }
    }

    /**
     * Process a value matcher by running the instructions of its child elements.
     * 
     * @param scriptContext the script context
     * @throws ActionException if a child instruction fails
     */
    @Override
    public void traverse(ScriptContext scriptContext) throws ActionException
    {
      // Set before enter so a reported error carries this element's line.
      scriptContext.setLine(element.lineNumber);
      scriptContext.enter(this);
      try
      {
          for (Enumeration iter = element.getChildren().elements();
              iter.hasMoreElements();)
          {
              Executable  instructionBlock = (Executable) ((ElementNode)iter.nextElement()).instruction;

              // Children without an instruction are skipped.
              if (instructionBlock != null)
                instructionBlock.traverse(scriptContext);
          }
      }
      catch (ActionException exception)
      {
        // Reported, then rethrown. The finally block keeps enter and leave paired on both paths.
        scriptContext.reportError(this, exception);
        throw exception;
      }
      finally
      {
        scriptContext.leave(this);
      }
    }

    /**
     * Test if a value matches the value specified in the instruction.
     * 
     * @param testValue the value to test against the match value.
     * @param scriptContext the script context at this step.
     * @return true if the test value matches.
     * @throws ActionException if an error occurs.
     */
    public boolean matches(String testValue, ScriptContext scriptContext) throws ActionException
    {
      switch (matchMode)
      {
        case 0:
          // The value is evaluated on every call. A null testValue throws NullPointerException.
          return testValue.equals(valueSpec.evaluate(scriptContext));
            
        case 1:
          return StringUtils.matchesWildcard(testValue, valueSpec.evaluate(scriptContext), false);

        // The pattern is compiled on every call when it has substitution, and the result replaces
        // the stored one.
        case 2:
          // Only need to compile regex pattern if value attribute contains substitution spec.
          if (valueSpec.hasSubstitution() || pattern == null)
            pattern = Pattern.compile(valueSpec.evaluate(scriptContext));
          // find matches anywhere in the value, so pattern "ab" matches "xaby". Anchors are needed
          // for a whole-value match.
          Matcher matcher = pattern.matcher(testValue);
          return matcher.find();

        // The constructor only sets 0 to 2.
        default:
            return false;
      }
    }
    
    public String getName()
    {
        return name;
    }    
}
