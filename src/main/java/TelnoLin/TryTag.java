/*
 * Runs a script try block. While the tree is visited, catch children are moved into an ordered
 * list and at most one finally child into a field; both are unlinked so they are not run as
 * ordinary children. run then executes the remaining children, offers any error to the catchers
 * and runs the finally block. An error left unhandled is reported to the context and rethrown.
 * visit must therefore see the children before run is called.
 */
package TelnoLin;

import java.util.Enumeration;
import java.util.Vector;

public class TryTag implements ElementVisitor, Executable {
   static final TagNames TAG_NAMES =
      new TagNames("try", "rsb:try", "api:try", "arc:try");
   private String tagName = null;
   private Vector catchers;
   private ElementNode element;
   private FinallyBlock finallyElement = null;

   public TryTag(ElementNode element) throws ElementException {
      this.element = element;
      tagName = TAG_NAMES.nameOf(element);
      this.catchers = new Vector();

      if ((element.attributes != null) && (element.attributes.size() != 0)) {
         throw new ElementException(getTagName(),
                                    getTagName() +
                                    " should not have any attributes.",
                                    this.element);
      }
   }

   @Override
   public void run(ScriptContext context) throws ActionException {
      context.enter(element.name);
      context.push(this);

      try {
         try {
            //execute contained tags, if they exist
            Enumeration e = element.getChildren().elements();

            while (e.hasMoreElements()) {
               // Children whose node is null are skipped, not treated as errors.
               Executable tag = (Executable) ((ElementNode) e.nextElement()).node;

               if (tag != null) {
                  tag.run(context);
               }
            }
         }
         catch (ActionException error)
         {
            // If no catcher handles the error, handleError rethrows it. The sibling catch below
            // does not see that exception, so it reaches the outer catch unwrapped.
            handleError(error, context);
         }
         //any other exception is wrapped as a "system" error
         catch (Exception exc)
         {
            handleError(new ActionException("system", StringUtils.describe(exc)), context);
         }
         finally {
            // Runs after the catchers even when they rethrow; an exception from the finally block
            // replaces any pending one.
            if (this.finallyElement != null) {
               this.finallyElement.run(context);
            }
         }
      }
      catch (ActionException e) {
         // Reached by unhandled errors and by failures in a catcher or the finally block; the
         // context is told before the error propagates.
         context.fail(this, e);
         throw e;
      }
      finally {
         // Pairs with the enter and push above and runs on every exit path.
         context.exit(this);
      }
   }

   private void handleError(ActionException error,
                            ScriptContext context) throws ActionException {
      boolean caught = false;
      //offer the error to each catcher until one handles it;
      //otherwise it is rethrown

      for (int x = 0; x < this.catchers.size(); x++) {
         Catcher c = (Catcher) this.catchers.elementAt(x);
         // Catchers run in the order visit found them. Each receives the error and executes, and
         // the first whose handles() is true stops the search.
         c.setError(error);
         c.execute(context);
         if ((caught = c.handles())) {
            break;
         }
      }
      if (!caught) {
         throw error;
      }
   }

   @Override
   public void visit(ElementNode element) throws ValidationException {
      if (element.node instanceof Catcher) {
         this.element.unlink(element);
         this.catchers.addElement(element.node);
      }
      else if (element.node instanceof FinallyBlock) {
         // Only allow unique finally within a script
         if (this.finallyElement != null) {
            throw new ElementException(TagNames.format(getTagName(), "script"),
                                       TagNames.format(getTagName(),
               "finally") +
                                       " can not be repeated within a " +
                                       TagNames.format(getTagName(),
                  "script") +
                                       " section.",
                                       this.element);
         }

         this.finallyElement = (FinallyBlock)element.node;
         this.element.unlink(element);
      }
   }

   public String getTagName() {
      return this.tagName;
   }
}
